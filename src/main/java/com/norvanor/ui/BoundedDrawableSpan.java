package com.norvanor.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Image span whose bounds are scaled to a fixed height while keeping the image's aspect ratio.
 */
public class BoundedDrawableSpan extends DynamicDrawableSpan {

    private final Drawable drawable;

    public BoundedDrawableSpan(Drawable drawable, float height) {
        super(DynamicDrawableSpan.ALIGN_BOTTOM);
        this.drawable = drawable;
        // Width scales by the same factor as the height. For example, an image with intrinsic size
        // 40x20 at height 30 gets bounds 60x30.
        this.drawable.setBounds(0,
                0, (int) (drawable.getIntrinsicWidth() * (height / this.drawable.getIntrinsicHeight())), (int) height);

    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Draws only when neither the first character nor the one after it is a zero-width
     * no-break space (U+FEFF) and at least one more character follows the start.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if ((text.charAt(start) != '\ufeff') && ((start + 1) < text.length()) && (text.charAt(start + 1) != '\ufeff')) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
