package com.norvanor.ui.notifications;

import com.norvanor.R;
import com.norvanor.chat.Message;

/**
 * Notification for a missed call: a message notification whose text says the call was missed.
 */
final class CallNotification extends MessageNotification {

    CallNotification(MessageListManager listener, Message message) {
        super(listener, message);
    }

    @Override
    public final String getSubtitle() {
        return this.context.getString(R.string.notification_missed_call);
    }
}
