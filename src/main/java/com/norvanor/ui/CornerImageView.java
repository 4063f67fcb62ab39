/*
 * Clips its image to a rectangle whose left corners are rounded and whose right corners are
 * square. The radius comes from the styleable at construction, the clip rect is replaced on each
 * size change, and onDraw rebuilds the path from both and clips the canvas before the superclass
 * draws.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvanor.R;

/**
 * This is the custom speech bubble ImageView helps to apply different corner radii to
 * the top left and bottom left corner which will give the speech bubble shape
 */
public class CornerImageView extends GifImageView {

    /**
     * Path.addRoundRect reads these as x,y pairs for top-left, top-right, bottom-right and
     * bottom-left, so only the two left corners get the radius.
     */
    private final float [] cornerRadii;
    private RectF roundRect;
    private final Path clipPath;

    public CornerImageView(final Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // A draw before the first onSizeChanged clips to this empty rect.
        roundRect = new RectF(0, 0, 0, 0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedObservingImageView,
                defStyle, 0);
        // Styleable index 2 sets the radius in pixels, falling back to the
        // rounded_corner_inside_buble dimension.
        final float defaultRadius = typedArray.getDimensionPixelSize(2,
                getResources().getDimensionPixelSize(R.dimen.rounded_corner_inside_buble));
        cornerRadii = new float[] {defaultRadius, defaultRadius, 0, 0, 0, 0, defaultRadius, defaultRadius};
        clipPath = new Path();
        typedArray.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(roundRect, cornerRadii, Path.Direction.CW);
        // Clipping before super.onDraw confines everything the superclass draws to the shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundRect = new RectF(0, 0, w, h);
    }
}
