package com.norvanor.ui.notifications;

/**
 * A message in a private chat; its alert, when set, gives the sound, vibration and light of its
 * notification.
 */
public final class PrivateChatNotification {
    public final BbmNotificationManager.NotificationItem.NotificationAlert alert;

    public PrivateChatNotification(BbmNotificationManager.NotificationItem.NotificationAlert alert) {
        this.alert = alert;
    }
}
