package com.norvanor.ui.notifications;

/**
 * A notification item that stays in the stacked summary whatever its timestamp; timed items older
 * than the newest one are left out of the summary lines.
 */
interface StickyNotificationItem extends BbmNotificationManager.NotificationItem {
}
