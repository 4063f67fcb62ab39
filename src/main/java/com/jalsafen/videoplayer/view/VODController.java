/*
 * Video-on-demand controls built on PlaybackController. Public setters pass the network and fatal
 * error texts and a fullscreen listener to the base class's package-private setters, which
 * handleError and the fullscreen button then use.
 */
package com.jalsafen.videoplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalsafen.videoplayer.Video;
import com.jalsafen.videoplayer.VideoTracker;

/**
 * Controls for an HLS video on demand, with its error messages and a fullscreen button.
 */
public class VODController extends PlaybackController {
    private final VideoTracker tracker;
    private final Video video;

    public VODController(Context context, ViewGroup anchor, VideoTracker tracker, Video video) {
        super(anchor, context);
        this.tracker = tracker;
        this.video = video;
    }

    public void setErrorMessage(String networkErrorMessage, String fatalErrorMessage) {
        setErrorMessages(networkErrorMessage, fatalErrorMessage);
    }

    /**
     * A null listener hides the fullscreen button.
     */
    public void setOnFullscreenClickListener(View.OnClickListener listener) {
        setFullscreenListener(listener);
    }
}
