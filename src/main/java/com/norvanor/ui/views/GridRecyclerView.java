/*
 * RecyclerView with its own grid layout manager that starts at three columns; once a positive
 * desired column width is set, each measure pass refits the column count to the available width.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GridRecyclerView extends RecyclerView {
    private final GridLayoutManager gridLayoutManager;

    /**
     * -1, or any value of 0 or less, leaves the span count unchanged in onMeasure.
     */
    private int desiredColumnWidth = -1;

    public GridRecyclerView(Context context) {
        this(context, null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridLayoutManager = new GridLayoutManager(context, 3);
        setLayoutManager(gridLayoutManager);
    }

    public void setDesiredColumnWidth(int desiredColumnWidth) {
        this.desiredColumnWidth = desiredColumnWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (desiredColumnWidth > 0) {
            // Width divided by the desired column width, with a minimum of 1; for example,
            // 1080/300 gives 3, and 200/300 gives 0, which is raised to 1. This is set before
            // super.onMeasure so the layout uses the new count.
            int optimalSpanCount = Math.max(1, totalWidth / desiredColumnWidth);
            gridLayoutManager.setSpanCount(optimalSpanCount);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }
}
