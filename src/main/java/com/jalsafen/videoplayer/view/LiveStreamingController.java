/*
 * Live-stream controls built on PlaybackController, which adds its hidden bar to the anchor on
 * construction. A fullscreen listener, once given, makes the otherwise hidden fullscreen button
 * visible.
 */
package com.jalsafen.videoplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalsafen.videoplayer.Video;
import com.jalsafen.videoplayer.VideoTracker;

/**
 * Controls for a live HLS stream, with a fullscreen button.
 */
public class LiveStreamingController extends PlaybackController {
    private final VideoTracker tracker;
    private final Video video;

    public LiveStreamingController(ViewGroup anchor, Context context, VideoTracker tracker, Video video) {
        super(anchor, context);
        this.tracker = tracker;
        this.video = video;
    }

    /**
     * Passing null hides the button again.
     */
    public void setFullScreenClickListener(View.OnClickListener listener) {
        setFullscreenListener(listener);
    }
}
