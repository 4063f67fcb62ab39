/*
 * Makes a whole FrameLayout act as the touch surface for the ViewPager that must be its first
 * child. Every touch is intercepted and forwarded unchanged to the pager. Turning off child
 * clipping lets pages be drawn outside the pager's own bounds. Page-change callbacks arm redrawing
 * while the pager is moving, so that drawing follows the scroll.
 */
package com.norvanor.ui.widget

import android.content.Context
import android.graphics.Point
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class PagerContainer : FrameLayout, ViewPager.OnPageChangeListener {
    /**
     * Assigned only in onFinishInflate, so reading it before inflation finishes throws because it
     * is lateinit.
     */
    lateinit var viewPager: ViewPager
        private set

    /**
     * Point at the center of this view.
     */
    private val center: Point = Point()

    /**
     * True while the pager is not idle, so the container redraws as pages scroll.
     */
    internal var mNeedsRedraw: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        clipChildren = false
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Returning true for every event sends all touches to onTouchEvent here instead of letting
     * children handle them directly.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent?) = true

    final override fun onFinishInflate() {
        try {
            // If there is no first child or it is not a ViewPager, the failed cast is rethrown as
            // an IllegalStateException.
            viewPager = getChildAt(0) as ViewPager
            viewPager.addOnPageChangeListener(this)
        } catch (e: Exception) {
            throw IllegalStateException("The root child of PagerContainer must be a ViewPager")
        }
    }

    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Half of the new size, so a 720x400 container gives the point (360, 200).
        center.x = w / 2
        center.y = h / 2
    }

    final override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Just dispatch touch events to the ViewPager.
        viewPager.dispatchTouchEvent(ev)
        // Returning true keeps the rest of the gesture coming to this container.
        return true
    }

    final override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The invalidate happens only between a non-idle scroll state and the return to idle.
        if (mNeedsRedraw) invalidate()
    }

    final override fun onPageSelected(position: Int) {
        // Empty implementation
    }

    final override fun onPageScrollStateChanged(state: Int) {
        // 0 is the idle scroll state
        this.mNeedsRedraw = state != 0
    }

}
