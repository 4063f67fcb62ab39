/*
 * Makes an observing image view measure as a square, reusing the width from the parent's width
 * spec as the height and ignoring the height spec.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ObservingImageView subclass that sets its height to its width.
 */
public class SquaredObservingImageView extends ObservingImageView {

    public SquaredObservingImageView(Context context) {
        super(context);
    }

    public SquaredObservingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredObservingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width of 320px gives a measured size of 320 by 320, whatever height the parent
        // offers.
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
