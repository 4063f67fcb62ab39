package com.norvanor.ui.messages;

import com.norvanor.chat.Message;

/**
 * The timed (ephemeral) message row; its screen is told when the user opens, releases or closes
 * such a message.
 */
public final class TimedMessageView {
    private TimedMessageView() {
    }

    public interface Listener {
        void onTimedMessageOpened(Message message);

        void onTimedMessageReleased(Message message);

        void onTimedMessageClosed(Message message);
    }
}
