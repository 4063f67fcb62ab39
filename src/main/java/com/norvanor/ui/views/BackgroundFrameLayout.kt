package com.norvanor.ui.views

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import com.norvanor.R

/**
 * Frame layout that renders its background drawable, scaling bitmaps to the visible area.
 */
class BackgroundFrameLayout : FrameLayout {
    /**
     * When nonzero, a color background is clipped so this many pixels at the bottom stay
     * unpainted.
     */
    private var bottomInset: Int = 0

    /**
     * Initializes a newly created `BackgroundFrameLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    constructor(context: Context) : super(context) {
        // FrameLayout skips onDraw by default. Without this the custom background drawing below
        // never runs.
        setWillNotDraw(false)
    }

    /**
     * Initializes a newly created `BackgroundFrameLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        setWillNotDraw(false)
    }

    /**
     * Initializes a newly created `BackgroundFrameLayout`.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setWillNotDraw(false)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, r: Int, b: Int) {
        super.onLayout(changed, left, top, r, b)
    }

    /**
     * Counts only when both the input row and the extended row are visible. Otherwise it is 0, and
     * it is also 0 for a non-Activity context.
     */
    val emoticonInputPanelHeight: Int
        get() {
            val context = context
            if (context is Activity) {
                val inputRow = context.findViewById<View>(R.id.input_row)
                val extRow = context.findViewById<View>(R.id.extended_row)
                if (inputRow.visibility == View.VISIBLE && extRow.visibility == View.VISIBLE) {
                    return inputRow.measuredHeight + extRow.measuredHeight
                }
                return 0
            }
            return 0
        }
    /**
     * This is 0 unless the context is an AppCompatActivity whose action bar is non-null and showing.
     */
    val actionBarHeight: Int
        get() {
            val ctx = context
            if (ctx is AppCompatActivity) {
                val ab = ctx.delegate.supportActionBar
                return if (ab == null || !ab.isShowing) 0 else ab.height
            }
            return 0
        }

    /**
     * Screen space from this view's top to the root view's bottom, less the bars above and below.
     * Example: root 1920, top at 300, bar 0, panel 200 gives 1420.
     */
    val realHeight: Int
        get() {
            val decorView = rootView
            val location = IntArray(2)
            getLocationOnScreen(location)
            return decorView.height - location[1] - actionBarHeight - emoticonInputPanelHeight
        }

    val realWidth: Int
        get() = rootView.width

    /**
     * This is nonzero only on devices with neither a permanent menu key nor a hardware back key. A
     * failed lookup leaves 0.
     */
    val navigationHeight: Int
        get() {
            var result = 0
            val resources = context.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

            if (resourceId > 0 && !hasMenuKey && !hasBackKey) {
                try {
                    result = resources.getDimensionPixelSize(resourceId)
                } catch (e: Exception) {
                }
            }
            return result
        }

    override fun onDraw(canvas: Canvas) {
        val bg = background
        if (bg != null) {
            if (bg is ColorDrawable) {
                // save and restore are paired on the same condition, so the canvas is left as it
                // was found.
                if (bottomInset != 0) {
                    canvas.save()
                    canvas.clipRect(0, 0, measuredWidth, measuredHeight - bottomInset)
                }
                bg.setBounds(0, 0, measuredWidth, measuredHeight)
                bg.draw(canvas)
                if (bottomInset != 0) {
                    canvas.restore()
                }
            } else if (bg is BitmapDrawable) {
                // Scales the bitmap to fill the wider of the visible and measured widths, keeping
                // aspect ratio, then centres it. Example: width 1080 and bitmap 540x960 give scale
                // 2 and size 1080x1920. With height 1420, dy is (1420-1920)/2 = -250, which is
                // clamped to 0, so overflow is cut at the bottom only.
                val actualHeight = Math.max(realHeight, measuredHeight)
                val actualWidth = Math.max(realWidth, measuredWidth)
                val actualScale = actualWidth.toFloat() / bg.intrinsicWidth.toFloat()
                val finalW = Math.ceil((bg.intrinsicWidth * actualScale).toDouble()).toInt()
                val finalH = Math.ceil((bg.intrinsicHeight * actualScale).toDouble()).toInt()

                val dx = Math.max((actualWidth - finalW) / 2, 0)
                val dy = Math.max((actualHeight - finalH) / 2, 0)

                bg.setBounds(dx, dy, finalW + dx, finalH + dy)
                bg.draw(canvas)
                if (bottomInset != 0) {
                    canvas.restore()
                }
            }
        } else {
            super.onDraw(canvas)
        }
    }
}
