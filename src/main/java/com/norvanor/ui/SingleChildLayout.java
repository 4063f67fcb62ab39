/*
 * Measures and places only its first child, sizing itself to that child; any further children are
 * neither measured nor laid out.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;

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
        // Without a child, the layout takes the full sizes given by the specs.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        Optional<View> oc = getView();
        if (oc.isPresent()) {
            // The child receives the parent's specs unchanged, and the layout then adopts the
            // child's measured size.
            oc.get().measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = oc.get().getMeasuredWidth();
            maxHeight = oc.get().getMeasuredHeight();
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    private Optional<View> getView() {
        if (getChildCount() > 0) {
            return Optional.of(getChildAt(0));
        }
        return Optional.absent();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Optional<View> oc = getView();
        if (oc.isPresent()) {
            // Places the child at the origin spanning this layout's full bounds; for example, l=10
            // and r=110 give a child width of 100.
            oc.get().layout(0, 0, r - l, b - t);
        }
    }
}
