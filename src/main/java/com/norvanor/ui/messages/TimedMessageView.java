package com.norvanor.ui.messages;

import com.norvanor.chat.Message2;

/**
 * The timed (ephemeral) message row; its screen is told when the user opens, releases or closes
 * such a message.
 */
public final class TimedMessageView {
    private TimedMessageView() {
    }

    public interface Listener {
        void onTimedMessageOpened(Message2 message);

        void onTimedMessageReleased(Message2 message);

        void onTimedMessageClosed(Message2 message);
    }
}
