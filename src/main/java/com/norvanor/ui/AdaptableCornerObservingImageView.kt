/*
 * Draws a center-cropped image clipped to a rounded rectangle whose rounded corners depend on
 * clipBottom. The radius comes from a styled attribute with a 7dp default, and setting clipBottom
 * redraws with the other corner set.
 */
package com.norvanor.ui

import com.norvanor.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class AdaptableCornerObservingImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ObservingImageView(context, attrs, defStyle) {
    /**
     * Converts 7dp to pixels, and the +0.5 turns truncation into rounding to nearest: at density
     * 1.5, 10.5 + 0.5 gives 11.
     */
    private val defaultRadius = (7 * resources.displayMetrics.density + 0.5f).toInt()
    private val cornerRadius: Int
    private var bottomClipped: Boolean

    var clipBottom: Boolean
        get() = bottomClipped
        set(clip) {
            bottomClipped = clip
            invalidate()
        }

    init {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedObservingImageView, defStyle, 0)
        // Attribute index 2 of the styleable holds the corner radius
        cornerRadius = typedArray.getDimensionPixelSize(2, defaultRadius)
        typedArray.recycle()

        super.setScaleType(ImageView.ScaleType.CENTER_CROP)
        bottomClipped = true
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. This
        // array rounds top-left and bottom-left, and the next one rounds only top-left.
        val allCornersRadii = floatArrayOf(cornerRadius.toFloat(), cornerRadius.toFloat(), 0f, 0f, 0f, 0f, cornerRadius.toFloat(), cornerRadius.toFloat())
        val bottomCornersRadii = floatArrayOf(cornerRadius.toFloat(), cornerRadius.toFloat(), 0f, 0f, 0f, 0f, 0f, 0f)

        // With clipBottom true only the top-left corner is rounded; with false the bottom-left is
        // rounded too.
        path.addRoundRect(rect, if (!bottomClipped) allCornersRadii else bottomCornersRadii, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
