/*
 * Observing image view that centre-crops its image and draws it inside rounded corners. A
 * CornerClipHelper is given a 7dp default at construction, the size on each size change, and clips
 * the canvas before the image is drawn; setCorners lets callers change which corners the helper
 * uses.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.util.UiUtils;

public class RoundedObservingImageView extends ObservingImageView {
    private final CornerClipHelper  corners;
    private final int cornerRadius;

    public RoundedObservingImageView(Context context) {
        this(context, null);
    }

    public RoundedObservingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedObservingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The same 7dp value that RoundedImageView uses, converted to pixels for this context.
        cornerRadius = UiUtils.dpToPx(context, 7);
        corners = new CornerClipHelper();
        corners.init(context, attrs, defStyle, cornerRadius);
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Passes the value unchanged to the helper.
     */
    public void setCorners(int c) {
        corners.setCorners(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        corners.setSize(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clipping happens before the superclass draws, so the image stays inside the rounded
        // shape.
        corners.clipCanvas(canvas, this);
        super.onDraw(canvas);
    }
}
