/*
 * Builds a vertical stack of three plain views: top and bottom bands with mirrored gradient
 * backgrounds around an empty middle. Their weights are 1:4:1, so each band takes a sixth of the
 * height. Because the children are added in init, any children declared in XML come after them.
 */
package com.norvanor.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Vertical layout with translucent gradients fading in from the top and bottom edges.
 */
class SymmetricTransparentBackground(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private fun createGradientDrawable(orientation: GradientDrawable.Orientation): GradientDrawable {
        // Fades from the first color at the gradient's start edge to the second at its end; the
        // orientation picks which edge is the start.
        val gradientDrawable = GradientDrawable(orientation, intArrayOf(0x33000000, 0x00000000))
        gradientDrawable.cornerRadius = 0f

        return gradientDrawable
    }

    private fun setBackgroundCompat(view: View, drawable: Drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            view.setBackgroundDrawable(drawable)
        }
    }

    init {
        // This one LayoutParams instance is shared by the top and bottom bands, so changing it
        // changes both.
        val param = LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f)
        val topBar = View(context)
        setBackgroundCompat(topBar, createGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM))
        addView(topBar, param)
        val middle = View(context)
        addView(middle, LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 4f))

        val bottomBar = View(context)
        setBackgroundCompat(bottomBar, createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP))
        addView(bottomBar, param)

        orientation = VERTICAL
    }
}
