/*
 * Sets per-item offsets so grid cells are separated by a fixed spacing while the columns keep
 * nearly equal widths. Each offset depends on the item's adapter position, the parent's width,
 * spanCount and a row flag carried over from the previous call.
 */
package com.norvanor.gallery.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Number of columns, set by the owner before layout; it must be at least 1 because it divides.
     */
    public int spanCount = 1;
    private int spacing;
    /**
     * Set by a row's first cell so the middle cell handled next knows it is in the second column.
     */
    private boolean startsRow = false;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For width 1080, spacing 10 and spanCount 3: temp = (1080 - 20) / 3 = 353, and dx2 = 360
        // - 353 = 7, the width each edge column gives up.
        int temp = (int) (((((float) parent.getWidth()) - (((float) this.spacing) * ((float) (this.spanCount - 1)))) / ((float) this.spanCount)));
        int dx2 = (parent.getWidth() / this.spanCount) - temp;
        int feedbackIndex = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // Only the first row has no top gap.
        if (feedbackIndex < this.spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = this.spacing;
        }
        if (feedbackIndex % this.spanCount == 0) {
            outRect.left = 0;
            outRect.right = dx2;
            this.startsRow = true;
        } else if ((feedbackIndex + 1) % this.spanCount == 0) {
            this.startsRow = false;
            outRect.right = 0;
            outRect.left = dx2;
        } else {
            // Continuing the example, position 1 follows a row start and gets left 10 - 7 = 3 and,
            // being next to last, right 3, so the column widths come to 353, 354 and 353.
            if (this.startsRow) {
                this.startsRow = false;
                outRect.left = this.spacing - dx2;
                if ((feedbackIndex + 2) % this.spanCount == 0) {
                    outRect.right = this.spacing - dx2;
                } else {
                    outRect.right = this.spacing / 2;
                }
            } else if ((feedbackIndex + 2) % this.spanCount == 0) {
                this.startsRow = false;
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing - dx2;
            } else {
                this.startsRow = false;
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing / 2;
            }
        }
        outRect.bottom = 0;
    }
}
