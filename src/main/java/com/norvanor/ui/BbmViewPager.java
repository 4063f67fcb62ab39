/*
 * Extends ViewPager with an optional SwipableChecker that decides, for each touch event, whether
 * the pager may intercept it to start a swipe.
 */
package com.norvanor.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norvanor.log.Logger;

public class BbmViewPager extends ViewPager {
    private SwipableChecker swipableChecker;

    /**
     * Returning false for an event keeps the pager from intercepting it.
     */
    public interface SwipableChecker {
        boolean canSwipe(MotionEvent motionEvent);
    }

    public BbmViewPager(Context context) {
        super(context);
    }

    public BbmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipableChecker(SwipableChecker checker) {
        this.swipableChecker = checker;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no checker set every event is allowed; an IllegalArgumentException from ViewPager
        // is logged and treated as not intercepting.
        if (this.swipableChecker == null || this.swipableChecker.canSwipe(event)) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                Logger.error(e, "Unexpected exception while calling super.onInterceptTouchEvent", new Object[0]);
                return false;
            }
        }
        return false;
    }
}
