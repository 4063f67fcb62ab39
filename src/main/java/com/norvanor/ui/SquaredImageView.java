/*
 * Lays out as a square: the width is taken from the parent's width spec and reused as the height,
 * whatever the height spec allows.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView subclass that sets its height to its width.
 */
public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; an exact width of 240px gives 240 by 240 even inside a
        // parent only 100px tall.
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
