// Stand-in for the identity kit's notifier registry: callbacks registered per notification type and caller.
package com.garrobex.ids;

import java.util.ArrayList;
import java.util.List;

final class NotificationManager {
    private static final List<Object[]> notifiers = new ArrayList<>();

    private NotificationManager() {
    }

    static synchronized int addNotifier(int type, Object caller, INotificationCallback callback) {
        notifiers.add(new Object[] {type, caller, callback});
        return 0;
    }

    static synchronized int removeNotifier(int type, Object caller, INotificationCallback callback) {
        for (int i = 0; i < notifiers.size(); i++) {
            Object[] n = notifiers.get(i);
            if ((Integer) n[0] == type && n[1] == caller && n[2] == callback) {
                notifiers.remove(i);
                return 0;
            }
        }
        return -1;
    }

    /** Tells every notifier of the type. */
    static void notify(int type, String token, int requestId) {
        List<Object[]> copy;
        synchronized (NotificationManager.class) {
            copy = new ArrayList<>(notifiers);
        }
        for (Object[] n : copy) {
            if ((Integer) n[0] == type) {
                ((INotificationCallback) n[2]).call(type, token, requestId);
            }
        }
    }
}
