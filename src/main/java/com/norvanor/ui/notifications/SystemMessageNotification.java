/*
 * Builds a notification from one SystemMessage: the app name as title, the message text as body,
 * the app's own icon as avatar, and a tap that opens the main chats section. It carries no alert
 * and no expanded action.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.chat.SystemMessage;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;

/**
 * Notification for a message from the service itself. It needs nothing loaded, so it asks its
 * listener to activate it, under the message id it was queued with, on its first evaluation.
 */
final class SystemMessageNotification extends ConditionalMonitor implements NotificationItem {
    private final Context context = Alaskaki.getInstance();
    private final MessageListManager listener;
    final SystemMessage message;

    SystemMessageNotification(MessageListManager listener, SystemMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.app_name);
    }

    @Override
    public final String getSubtitle() {
        return this.message.message;
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final int getFlags() {
        return 1;
    }

    @Override
    public final Bitmap getAvatar() {
        // The avatar is the app icon from BbmNotificationManager, since no person sent the
        // message.
        return BitmapFactory.decodeResource(this.context.getResources(), BbmNotificationManager.getIconResId());
    }

    @Override
    public final Long getTimestamp() {
        // The message time is in seconds, so 90 becomes 90000 milliseconds.
        return Long.valueOf(this.message.timestamp * 1000L);
    }

    @Override
    public final PendingIntent getContentIntent() {
        return NotificationIntents.getSectionIntent(this.context, R.id.slide_menu_item_main_chats);
    }

    @Override
    public final PendingIntent getExpandedIntent() {
        // Any caller that asks this item for an expanded action gets this exception.
        throw new UnsupportedOperationException("No actions supported yet");
    }

    @Override
    public final NotificationAlert getAlert() {
        return null;
    }

    @Override
    protected final boolean isSatisfied() {
        // The item is activated under message.id, not under a conversation uri.
        this.listener.activate(this.message.id);
        return true;
    }
}
