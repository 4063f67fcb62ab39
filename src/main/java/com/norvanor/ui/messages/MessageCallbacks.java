package com.norvanor.ui.messages;

import com.norvanor.chat.Message;

/**
 * What a picture row does when its message is opened, saved (tagged) or fetched again (renamed).
 */
public interface MessageCallbacks {
    void onMessageClicked(Message message);

    void onMessageTagged(long messageId, String conversationId);

    void onMessageRenamed(String conversationId, long messageId);

    /**
     * Used until the screen sets its own callbacks: does nothing.
     */
    class NoOpMessageCallbacks implements MessageCallbacks {
        @Override
        public void onMessageClicked(Message message) {
        }

        @Override
        public void onMessageTagged(long messageId, String conversationId) {
        }

        @Override
        public void onMessageRenamed(String conversationId, long messageId) {
        }
    }
}
