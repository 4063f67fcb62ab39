package com.norvanor.ui.messages;

import android.content.Context;

/**
 * A shared video in the old bubble style, as the sender sees it: always a frame of the local
 * video file; a tap plays it, and a failed upload is sent again.
 */
public final class VideoFileHolder extends VideoThumbnailHolder {
    public VideoFileHolder(Context context, VideoMessageCallbacks actions) {
        super(context, actions, true);
    }
}
