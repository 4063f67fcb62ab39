package com.norvanor.thirdparty.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the media viewer layouts; it plays as the platform VideoView does.
 */
public class BbmVideoView extends VideoView {
    public BbmVideoView(Context context) {
        super(context);
    }

    public BbmVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
