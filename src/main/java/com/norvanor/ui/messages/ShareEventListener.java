/*
 * Callback interface for changes to a shared message, its title and its subtitle, with an empty
 * implementation for callers that need none.
 */
package com.norvanor.ui.messages;

import com.norvanor.group.MediaInfo;
import com.norvanor.group.GroupMessage;

public interface ShareEventListener {

    void onMessageChanged(MediaInfo mediaInfo, GroupMessage message);

    /**
     * Receives the title before and after a change. The no-op class ignores both, as it does every
     * callback.
     */
    void onTitleChanged(String oldTitle, String newTitle);

    void onSubtitleChanged(String oldSubtitle, String newSubtitle);

    /**
     * No-op implementation of the listener.
     */
    final class NoOpShareEventListener implements ShareEventListener {

        @Override
        public void onMessageChanged(MediaInfo mediaInfo, GroupMessage message) {

        }

        @Override
        public void onTitleChanged(String oldTitle, String newTitle) {

        }

        @Override
        public void onSubtitleChanged(String oldSubtitle, String newSubtitle) {

        }
    }

}
