package com.norvanor.ui.messages;

import android.content.Context;
import android.view.View;

/**
 * An empty row of a fixed height, given in dp, that fills the list's width.
 */
public final class DpSpacerView extends View {
    private final int heightPx;

    public DpSpacerView(Context context, int heightDp) {
        super(context);
        this.heightPx = Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), this.heightPx);
    }
}
