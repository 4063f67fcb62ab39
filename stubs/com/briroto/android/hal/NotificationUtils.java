// Stand-in for the location-sharing SDK: puts a service in and out of the foreground with its notification.
package com.briroto.android.hal;

import android.app.Notification;
import android.app.Service;

public final class NotificationUtils {
    public static void startForeground(Service service, int id, Notification notification) {
        service.startForeground(id, notification);
    }

    public static void stopForeground(Service service) {
        service.stopForeground(true);
    }
}
