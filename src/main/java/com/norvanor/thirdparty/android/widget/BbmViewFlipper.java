package com.norvanor.thirdparty.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper the input panel uses to switch between its voice and send buttons, and between its
 * message options, as the layouts declare it.
 */
public class BbmViewFlipper extends ViewFlipper {

    public BbmViewFlipper(Context context) {
        super(context);
    }

    public BbmViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
