/*
 * Image view that fills its bounds by centre-cropping and draws inside rounded corners. Its
 * CornerClipHelper is set up with a 7dp default, is given the size in onSizeChanged, and clips the
 * canvas in onDraw before the image is drawn.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.util.UiUtils;

public class RoundedImageView extends ImageView {
    private final CornerClipHelper corners;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int defaultCornerRadius = UiUtils.dpToPx(context, 7);
        corners = new CornerClipHelper();
        corners.init(context, attrs, defStyle, defaultCornerRadius);
        // CENTER_CROP scales the image to cover both dimensions, so the clipped shape is filled
        // completely.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        corners.setSize(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clipping first confines the image drawn by super.onDraw to the rounded shape.
        corners.clipCanvas(canvas, this);
        super.onDraw(canvas);
    }
}
