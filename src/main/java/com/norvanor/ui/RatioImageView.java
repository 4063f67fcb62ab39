/*
 * Image view whose measured height follows its measured width through an aspect ratio. The ratio
 * is read from the RatioImageView styleable and defaults to 1, which gives a square.
 */
package com.norvanor.ui;

import com.norvanor.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;


public class RatioImageView extends ImageView {
    private float aspectRatio = 1f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    @TargetApi(21)
    public RatioImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyAttributes(attrs);
    }

    /**
     * Reads index 0 of the styleable and keeps the current value when the attribute is absent; the
     * code-only constructor skips this step, so the ratio stays at 1.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styleable = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView, 0, 0);
            try {
                aspectRatio = styleable.getFloat(0, aspectRatio);
            } finally {
                styleable.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's width spec. The height is the width divided by the
        // ratio, truncated: a width of 300 gives 200 at ratio 1.5 and 187 at ratio 1.6.
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }
}
