package com.norvanor.ui.views

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Drawer layout that notifies a listener whenever it intercepts a touch event.
 */
class BBMDrawerLayout : DrawerLayout {

    /**
     * A light way to expose intercept touch events.
     */
    interface InterceptListener {
        /**
         * Called each time the layout intercepts a touch event.
         */
        fun onIntercept()
    }

    /**
     * Exposed to Java as a plain field. While it is null, intercepted events are not reported.
     */
    @JvmField
    var interceptListener: InterceptListener? = null
    /**
     * Initializes a newly created `BBMDrawerLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    constructor(context: Context) : this(context, null) {
    }

    /**
     * Initializes a newly created `BBMDrawerLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    /**
     * Initializes a newly created `BBMDrawerLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    /**
     * Reports every intercept pass (down, move and so on) before the drawer decides, whatever the
     * return value. The drawer's own decision is passed back unchanged.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Read once into a local so the null check and the call see the same listener.
        val listener = interceptListener
        if (listener != null) {
            listener.onIntercept()
        }
        return super.onInterceptTouchEvent(event)
    }
}
