package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that supports fading from the bottom edge rather the top edge.
 */
public class BottomEdgeFadingScrollView extends ScrollView {

    public BottomEdgeFadingScrollView(Context context) {
        super(context);
    }

    public BottomEdgeFadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomEdgeFadingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning 0 removes the top fade. The bottom edge keeps the ScrollView default, which needs
     * fading edges enabled on the view.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.0f;
    }


}
