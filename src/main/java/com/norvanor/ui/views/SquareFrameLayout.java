package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Forces its measured size to a square whose side is the smaller of the offered width and height,
 * or the width alone when the height is unconstrained. Children are then measured against that
 * exact square. An optional listener is told the chosen side on every measure pass, before the
 * children are measured.
 */
public class SquareFrameLayout extends FrameLayout {
    private OnMeasureListener measureListener;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are compared, except that an unspecified height yields to the width. The
        // result is always EXACTLY.
        final int widthSpec = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpec = View.MeasureSpec.getSize(heightMeasureSpec);
        // Example: an offered size of 300 by 200 gives 200. With an UNSPECIFIED height, such as
        // inside a vertical scroll, the result is 300 whatever height size is offered.
        int size = widthSpec > heightSpec ? heightSpec : widthSpec;
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            size = widthSpec;
        }
        final int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

        // Called on every measure pass, which can happen several times for one layout, with the
        // side in pixels.
        if (measureListener != null) {
            measureListener.onMeasured(size);
        }

        // Both dimensions get the same EXACTLY spec, so super measures the children within the
        // square.
        super.onMeasure(spec, spec);
    }

    public interface OnMeasureListener {
        void onMeasured(int size);
    }
}
