/*
 * Click handler for a notification row's delete button: it asks ChannelUtil to remove the bound
 * notification by its id, and it holds the adapter that created it.
 */
package com.norvanor.ui.fragments;

import android.view.View;

import com.norvanor.chat.ChannelNotification;
import com.norvanor.util.ChannelUtil;

final class ChannelNotificationDeleteListener implements View.OnClickListener {
    final ChannelNotificationsAdapter owner;
    final ChannelNotification notificationItem;

    ChannelNotificationDeleteListener(ChannelNotificationsAdapter owner, ChannelNotification notificationItem) {
        this.owner = owner;
        this.notificationItem = notificationItem;
    }

    @Override
    public final void onClick(View v) {
        ChannelUtil.removeNotification(this.notificationItem.id);
    }
}
