/*
 * Renders the first {{icon}} in its text as an inline drawable taken from a styled attribute and
 * sized from the text size. The init block reads that resource and sets the text again as
 * spannable. toSpannable then either falls back to the plain super conversion or lays a span over
 * the placeholder.
 */
package com.norvanor.ui

import android.text.Spanned
import com.norvanor.R

class AttributesInlineImageTextView @JvmOverloads constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null) : com.norvanor.ui.InlineImageTextView(context, attrs) {
   private val iconPlaceholder: String? = "{{icon}}"
    private val iconSizeDivisor = 1.5f
    private var iconResId   = 0

    init {
        iconResId =
                context.obtainStyledAttributes(attrs, R.styleable.AttributesInlineImageTextView, 0, 0).let { typedArray ->
                    try {
                        typedArray.getResourceId(0, iconResId)
                    } finally {
                        typedArray.recycle()
                    }
                }
        // Sets the current text again now that iconResId is known.
        setText(text, android.widget.TextView.BufferType.SPANNABLE)
    }

    override fun toSpannable(text: CharSequence): android.text.Spannable {
        // If toSpannable runs during the superclass constructor, these fields still hold their JVM
        // defaults, null and 0, so such calls take the plain path.
        return if (iconPlaceholder == null || iconResId == 0 || !text.toString().contains(iconPlaceholder)) {
            super.toSpannable(text)
        } else {
            val inlineImageManager = com.norvanor.util.inlineimage.InlineImageManager.getInstance(context)
            // The icon's edge is two thirds of the text size: 30px text gives a 20px square.
            val height = textSize / iconSizeDivisor
            val spannable = iconResId
            val placeholder = iconPlaceholder

            val spannable1 = android.text.Spannable.Factory.getInstance().newSpannable(text)
            val textSize = com.norvanor.util.inlineimage.InlineImageManager.toTextSize(height)
            val bitmapDrawable = inlineImageManager.loadResourceDrawable(spannable,
                    android.graphics.Point(height.toInt(), height.toInt()))
            val boundedDrawableSpan = com.norvanor.ui.BoundedDrawableSpan(bitmapDrawable, textSize)
            // indexOf finds only the first placeholder, so later ones stay as plain text.
            val index = text.toString().indexOf(placeholder)
            spannable1.setSpan(boundedDrawableSpan, index, placeholder.length + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable1
        }
    }
}
