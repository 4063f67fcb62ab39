package com.norvanor.ui;

import com.norvanor.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


/**
 * Clips a view's canvas to a rectangle with rounded corners. The radius comes from index 2 of the
 * RoundedObservingImageView styleable, as in the other rounded views, else from the default the
 * view gives. setCorners picks the rounded corners as a bit mask: 1 top-left, 2 top-right,
 * 4 bottom-right, 8 bottom-left; all four are rounded until it is called.
 */
final class CornerClipHelper {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private int corners = 1 | 2 | 4 | 8;

    final void init(Context context, AttributeSet attrs, int defStyle, int defaultRadius) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedObservingImageView, defStyle, 0);
        this.radius = typedArray.getDimensionPixelSize(2, defaultRadius);
        typedArray.recycle();
        rebuild();
    }

    final void setCorners(int corners) {
        this.corners = corners;
        rebuild();
    }

    final void setSize(int w, int h) {
        this.bounds.set(0, 0, w, h);
        rebuild();
    }

    final void clipCanvas(Canvas canvas, View view) {
        // A zero radius or an unsized view leaves the canvas as it is.
        if (this.radius > 0 && !this.bounds.isEmpty()) {
            canvas.clipPath(this.clipPath);
        }
    }

    private void rebuild() {
        float tl = (this.corners & 1) != 0 ? this.radius : 0;
        float tr = (this.corners & 2) != 0 ? this.radius : 0;
        float br = (this.corners & 4) != 0 ? this.radius : 0;
        float bl = (this.corners & 8) != 0 ? this.radius : 0;
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
    }
}
