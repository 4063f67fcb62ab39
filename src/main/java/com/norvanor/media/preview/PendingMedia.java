/*
 * Holds one media entry waiting to be sent: its path, title, position, video flag and an editable
 * caption.
 */
package com.norvanor.media.preview;

import android.text.TextUtils;

import com.norvanor.media.MediaUtils;

public final class PendingMedia {
    public String caption;
    public final String path;
    public final String title;
    public final int index;
    public final boolean isVideo;

    public PendingMedia(String path, String title, int index, boolean isVideo, String caption) {
        this.path = path;
        this.title = title;
        this.index = index;
        this.isVideo = isVideo;
        this.caption = caption;
    }

    public final boolean hasValidVideo() {
        // An empty or null path returns false before the file is probed.
        return !TextUtils.isEmpty(this.path) && MediaUtils.hasVideoTrack(this.path);
    }
}
