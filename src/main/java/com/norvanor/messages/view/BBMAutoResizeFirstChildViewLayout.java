/*
 * LinearLayout that sizes its first child to the width the last child leaves over. The children
 * are cached when the view is attached, and each measure runs twice: first with the first child at
 * zero width to learn the last child's width, then again with the first child set to the
 * remainder.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BBMAutoResizeFirstChildViewLayout extends LinearLayout {
    private View firstChild;
    private View lastChild;

    public BBMAutoResizeFirstChildViewLayout(Context context) {
        super(context);
    }

    public BBMAutoResizeFirstChildViewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.firstChild = getChildAt(0);
        this.lastChild = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams layoutParams = (LayoutParams) this.firstChild.getLayoutParams();
        layoutParams.width = 0;
        this.firstChild.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 300px width spec with an 80px last child gives the first child 220px, and the
        // second super.onMeasure lays out with that width.
        layoutParams.width = MeasureSpec.getSize(widthMeasureSpec) - this.lastChild.getMeasuredWidth();
        this.firstChild.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
