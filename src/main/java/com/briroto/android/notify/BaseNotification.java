/*
 * Holds what every notification kind shares: a distinct id taken from the notifier's counter, a
 * builder bound to the notifier's service, and dismissal through the notifier's manager.
 */
package com.briroto.android.notify;

import android.support.v4.app.NotificationCompat;

class BaseNotification extends NotificationCompat
{
    final BrirotoNotifier owner;

    protected final int notificationId;
    protected final NotificationCompat.Builder builder;

    public BaseNotification(BrirotoNotifier notifier)
    {
        owner = notifier;
        // Post-increment takes the current counter value and advances it, so each instance gets a
        // different id.
        notificationId = owner.m_newNotificationId++;
        builder = new NotificationCompat.Builder(notifier.m_service);
    }

    /**
     * Cancel and dismiss the associated notification
     */
    public final void dismiss()
    {
        owner.getNotificationManager().cancel(notificationId);
    }

    protected final void setContent(String title, String text)
    {
        builder.setContentTitle(title)
            .setContentText(text);
    }
}
