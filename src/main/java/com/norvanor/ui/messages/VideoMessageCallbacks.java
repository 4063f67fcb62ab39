package com.norvanor.ui.messages;

/**
 * What a video row asks of its conversation screen: a new layout after its size changed, opening
 * the video, and sending a failed message again.
 */
public interface VideoMessageCallbacks {
    void onSizeChanged(long messageId);

    void openVideo(String path, boolean showAvatar);

    void retryMessage(String conversationId, long messageId);

    /**
     * Used until the screen sets its own callbacks: does nothing.
     */
    class NoOpMessageCallbacks implements VideoMessageCallbacks {
        @Override
        public void onSizeChanged(long messageId) {
        }

        @Override
        public void openVideo(String path, boolean showAvatar) {
        }

        @Override
        public void retryMessage(String conversationId, long messageId) {
        }
    }
}
