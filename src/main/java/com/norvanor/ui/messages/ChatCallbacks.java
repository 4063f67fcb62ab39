package com.norvanor.ui.messages;

/**
 * What the message list tells its conversation screen about asset large messages: a body that
 * starts to show, a tick or a preview in its place, and a change in the row's content.
 */
public interface ChatCallbacks {
    void onStart();

    void onTick(long messageId);

    void onUpdate(String preview, long messageId);

    void onContentChanged();

    /**
     * Used until the screen sets its own callbacks: does nothing.
     */
    class NoOpChatCallbacks implements ChatCallbacks {
        @Override
        public void onStart() {
        }

        @Override
        public void onTick(long messageId) {
        }

        @Override
        public void onUpdate(String preview, long messageId) {
        }

        @Override
        public void onContentChanged() {
        }
    }
}
