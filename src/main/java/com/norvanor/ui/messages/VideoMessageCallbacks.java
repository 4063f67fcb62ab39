package com.norvanor.ui.messages;

/**
 * What a video row asks of its conversation screen: fetching a video that is not downloaded,
 * opening the video, and sending a failed message again.
 */
public interface VideoMessageCallbacks {
    /**
     * Asks for the message's video: the rows call it on a tap on a received video that is not
     * downloaded or whose download failed, and on showing one while auto-download is on.
     */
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
