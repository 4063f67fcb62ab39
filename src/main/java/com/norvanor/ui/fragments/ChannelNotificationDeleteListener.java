package com.norvanor.ui.fragments;

import android.view.View;

import com.norvanor.chat.ChannelNotification;
import com.norvanor.util.ChannelUtil;

/**
 * The delete button only dismisses the notification by id, without opening anything.
 */
final class ChannelNotificationDeleteListener implements View.OnClickListener {
    final ChannelNotificationsAdapter owner;
    final ChannelNotification val$notificationItem;

    ChannelNotificationDeleteListener(ChannelNotificationsAdapter o, ChannelNotification channelNotification) {
        this.owner = o;
        this.val$notificationItem = channelNotification;
    }

    @Override
    public final void onClick(View v) {
        ChannelUtil.removeNotification(this.val$notificationItem.id);
    }
}
