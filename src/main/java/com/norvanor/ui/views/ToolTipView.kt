/*
 * Shows a text tooltip next to an anchor view, with up and down arrow images pointing at the
 * anchor's center. The companion init builds the view, which inflates its layout and registers a
 * one-shot pre-draw listener, and then fills in the lateinit fields. onPreDraw reads those fields
 * just before the first draw, so they must be set before then. Placement is computed in the
 * parent's coordinates and then shifted by offsets taken from Counts.
 */
package com.norvanor.ui.views

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvanor.R
import com.norvanor.models.Counts

/**
 * View that displays a tooltip next to an anchor view.
 */
class ToolTipView constructor(context: Context) : LinearLayout(context, null, 0), ViewTreeObserver.OnPreDrawListener {

    lateinit var toolTip: Counts
    lateinit var anchorView: View
    @JvmField
    var aboveAnchor: Boolean = false
    lateinit var textView: TextView
    lateinit var topArrow: ImageView
    lateinit var bottomArrow: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.tooltip_view, this)
        this.textView = findViewById<View>(R.id.tooltip_content) as TextView
        this.topArrow = findViewById<View>(R.id.tooltip_arrow_up) as ImageView
        this.bottomArrow = findViewById<View>(R.id.tooltip_arrow_down) as ImageView
        viewTreeObserver.addOnPreDrawListener(this)
    }

    /**
     * Positions the tooltip and its arrows relative to the anchor view once before drawing.
     */
    override fun onPreDraw(): Boolean {
        // Removing the listener first means positioning runs only once; returning true lets this
        // frame draw.
        viewTreeObserver.removeOnPreDrawListener(this)
        val iconLoc = IntArray(2)
        anchorView.getLocationOnScreen(iconLoc)

        val displayFrame = Rect()
        anchorView.getWindowVisibleDisplayFrame(displayFrame)

        val parentLoc = IntArray(2)
        (parent as View).getLocationOnScreen(parentLoc)

        val iconWidth = anchorView.width
        val iconHeight = anchorView.height
        // These give the anchor's position relative to the parent, since x and y are in parent
        // coordinates.
        val iconLeft = iconLoc[0] - parentLoc[0]
        val iconTop = iconLoc[1] - parentLoc[1]
        val iconCenterX = iconLeft + iconWidth / 2
        val top = iconTop - this.height
        val bottom = Math.max(0, iconTop + iconHeight)

        val width = textView.width
        // Centers the tooltip on the anchor, clamped at the left edge, then pulled back from the
        // frame's right edge; e.g. center 700, width 200, right 720 gives 600, then 520.
        var popUpLeft = Math.max(0, iconCenterX - width / 2)
        if (popUpLeft + width > displayFrame.right) {
            popUpLeft = displayFrame.right - width
        }
        // fourthCount shifts the tooltip left and fifthCount shifts it down.
        x = (popUpLeft - toolTip.fourthCount).toFloat()
        val yOffset = if (aboveAnchor) top else bottom
        y = (yOffset + toolTip.fifthCount).toFloat()

        val widestWidth = Math.max(topArrow.measuredWidth, bottomArrow.measuredWidth)
        // Arrow x is relative to this view, so the tooltip's own x is subtracted to put the arrow
        // under the anchor's center.
        bottomArrow.x = (iconCenterX - widestWidth / 2 - x.toInt()).toFloat()
        topArrow.x = (iconCenterX - widestWidth / 2 - x.toInt()).toFloat()
        return true
    }

    companion object {
        /**
         * Builds the view and sets the lateinit fields that onPreDraw
         * reads. thirdCount is used as a string resource id.
         */
        fun init(context: Context, toolTip: Counts, anchorView: View, aboveAnchor: Boolean): ToolTipView {
            val toolTipView = ToolTipView(context)
            toolTipView.toolTip = toolTip
            toolTipView.textView.text = context.getText(toolTip.thirdCount)
            toolTipView.anchorView = anchorView
            toolTipView.aboveAnchor = aboveAnchor
            return toolTipView
        }
    }
}
