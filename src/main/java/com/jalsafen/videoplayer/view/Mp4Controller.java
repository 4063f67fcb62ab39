package com.jalsafen.videoplayer.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Controls for a plain (non-HLS) video.
 */
public class Mp4Controller extends PlaybackController {
    public Mp4Controller(ViewGroup anchor, Context context) {
        super(anchor, context);
    }
}
