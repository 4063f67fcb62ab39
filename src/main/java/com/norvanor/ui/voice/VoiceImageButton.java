/*
 * Image button that, while activated, fills a circle behind its image in the selected call button
 * color.
 */
package com.norvanor.ui.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.norvanor.R;

public class VoiceImageButton extends ImageButton {
    private Paint paint;

    public VoiceImageButton(Context context) {
        super(context, null);
    }

    public VoiceImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public VoiceImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isActivated()) {
            // The paint is created on the first activated draw and reused after that.
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(getResources().getColor(R.color.call_button_selected_background));
                paint.setStyle(Paint.Style.FILL);
            }
            // The circle is centred with a radius of half the width, so it fits a square button,
            // and it is drawn before super.onDraw so the image sits on top.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.0), paint);
        }
        super.onDraw(canvas);
    }
}
