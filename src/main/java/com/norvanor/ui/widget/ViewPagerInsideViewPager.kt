/*
 * A ViewPager whose drag check treats any PagerContainer it examines as scrollable, so it leaves
 * such a drag to the inner pager instead of changing its own page. All other views use the
 * standard ViewPager check.
 */
package com.norvanor.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class ViewPagerInsideViewPager : ViewPager {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    protected final override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        // A nested PagerContainer always takes the drag itself
        if (v !== this && v is PagerContainer) {
            return true
        }
        return super.canScroll(v, checkV, dx, x, y)
    }
}
