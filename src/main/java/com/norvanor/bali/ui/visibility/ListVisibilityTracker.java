/*
 * Records, on each scroll callback, the list's top and bottom on screen and the range of fully
 * visible rows, then notifies observers. The screen bounds are read through getters that register
 * a dependency, so code that reads them in a dependency-tracking evaluation can be re-run when a
 * scroll notifies.
 */
package com.norvanor.bali.ui.visibility;

import android.view.View;
import android.widget.AbsListView;

import com.norvanor.async.DependencyTracker;
import com.norvanor.chat.core.filter.BaseObservable;

public class ListVisibilityTracker extends BaseObservable implements AbsListView.OnScrollListener {
    public int firstVisible;

    public int lastVisible;

    private int topOnScreen;

    private int bottomOnScreen;

    /**
     * @return the top of the list view on screen, tracked as a dependency.
     */
    public final int getTopOnScreen() {
        DependencyTracker.recordDependency(this);
        return topOnScreen;
    }

    public final int getBottomOnScreen() {
        DependencyTracker.recordDependency(this);
        return bottomOnScreen;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        topOnScreen = onScreen[1];
        bottomOnScreen = onScreen[1] + view.getHeight();
        this.firstVisible = firstVisible;
        // These defaults span every visible row, partly clipped ones included. They remain if no
        // child is fully visible.
        this.lastVisible = firstVisible + visibleCount - 1;

        // For example, first=5 and count=4 with rows 0 and 3 clipped gives firstVisible 6 and
        // lastVisible 7.
        for (int x = 0; x < visibleCount; x++) {
            if (isFullyVisible(view, view.getChildAt(x))) {
                this.firstVisible = firstVisible + x;
                break;
            }
        }

        for (int x = visibleCount - 1; x >= 0; x--) {
            if (isFullyVisible(view, view.getChildAt(x))) {
                // Here firstVisible is the parameter, so the offset starts from the list's first
                // visible row, not the adjusted field.
                lastVisible = firstVisible + x;
                break;
            }
        }

        notifyObservers();
    }

    private static boolean isFullyVisible(AbsListView view, View item) {
        // A child counts as fully visible only if it lies within 0 and the list height, in the
        // list's own coordinates.
        return item != null && item.getTop() >= 0 && item.getBottom() <= view.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no-op
    }
}
