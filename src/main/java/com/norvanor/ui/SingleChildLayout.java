package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.b.a.i;

/**
 * Sizes and places only the first child; any further children are never measured or laid out.
 */
public class SingleChildLayout extends ViewGroup {
    public SingleChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleChildLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChildLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        i<View> oc = getView();
        if (oc.b()) {
            // The child gets the parent's specs unchanged, and the parent then takes the child's
            // measured size.
            oc.c().measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = oc.c().getMeasuredWidth();
            maxHeight = oc.c().getMeasuredHeight();
        }
        // With no child, the parent takes the spec sizes as they are.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    private i<View> getView() {
        if (getChildCount() > 0) {
            return i.b(getChildAt(0));
        }
        return i.e();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        i<View> oc = getView();
        if (oc.b()) {
            // The child fills the parent at local origin, e.g. l=10, r=110 gives width 100.
            oc.c().layout(0, 0, r - l, b - t);
        }
    }
}
