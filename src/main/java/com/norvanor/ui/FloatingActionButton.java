/*
 * Draws a round button: a filled circle of radius min(width, height) / 2.6 in the normal color, or
 * the pressed color while selected, an optional stroked border at the same radius, and an optional
 * bitmap icon centered in the view. The paints are created in onSizeChanged, where the shadow
 * layer is also set from the size, so the circle is only drawn after the first size change.
 * Touches dim the view to 60% alpha until release or cancel. The attribute constructor reads
 * colors, border, shadow and icon from the AppFloatingActionButton styleable, while the
 * one-argument constructor uses white for both colors.
 */
package com.norvanor.ui;

import com.norvanor.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;


public class FloatingActionButton extends View {

    static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    private Paint fillPaint;
    private Paint bitmapPaint;
    private Context context;
    private Bitmap icon;

    private int color = 0;
    private int pressedColor;

    private boolean hasShadow;
    /**
     * When false the shadow still draws if hasShadow is set, but with no vertical offset.
     */
    private boolean shadowEnabled = true;
    /**
     * Read only in onSizeChanged, so a new value applies when the paint is next built there.
     */
    private int shadowColor = 0;

    private boolean hasBorder;
    private int borderColor;
    private float borderWidth;

    private boolean buttonSelected;

    private boolean animating = false;


    public FloatingActionButton(Context context) {
        super(context);
        this.context = context;
        applyColor(0xFFFFFFFF);
        pressedColor = color;
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The numeric indexes refer to entries of R.styleable.AppFloatingActionButton and
        // must follow its order.
        TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppFloatingActionButton, 0, 0);
        try {
            hasShadow = attr.getBoolean(12, true);
            color = attr.getColor(6, 0xFFFFFFFF);
            // Pressed color and border color default to the resolved fill color.
            pressedColor = attr.getColor(7, color);
            shadowEnabled = attr.getBoolean(14, true);
            shadowColor = attr.getColor(13, Color.argb(100, 0, 0, 0));
            hasBorder = attr.getBoolean(9, false);
            borderColor = attr.getColor(10, color);
            borderWidth = attr.getDimension(11, 0);

            Drawable iconDrawable = attr.getDrawable(8);
            applyColor(color);
            if (iconDrawable != null) {
                setFloatingActionButtonDrawable(iconDrawable);
            }
        } finally {
            attr.recycle();
        }
    }

    public void setFloatingActionButtonColor(int newColor) {
        applyColor(newColor);
        invalidate();
    }

    public void setFloatingActionButtonDrawable(Drawable drawable) {
        // The drawable must be a BitmapDrawable; any other type fails this cast.
        this.icon = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    public void setFloatingActionButtonShadowColor(int newColor) {
        this.shadowColor = newColor;
    }

    private void applyColor(int color) {
        this.color = color;
        setWillNotDraw(false);
        // Software rendering is used because shadow layers on shapes other than text are not drawn
        // by hardware-accelerated canvases on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fillPaint != null) {
            // Color is reset on each draw because the border pass below leaves the border color on
            // this shared paint.
            fillPaint.setColor(buttonSelected ? pressedColor : color);
            int smallDimension = Math.min(getWidth(), getHeight());
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            // Example: a 56x56 view gives a radius of 56 / 2.6, about 21.5 px, leaving room for
            // the shadow inside the bounds.
            canvas.drawCircle(centerX, centerY, (float) (smallDimension / 2.6), fillPaint);
            if (hasBorder) {
                Paint.Style previousStyle = fillPaint.getStyle();
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(borderWidth);
                fillPaint.setColor(borderColor);
                canvas.drawCircle(centerX, centerY, (float) (smallDimension / 2.6), fillPaint);
                // Only the style is restored; stroke width stays set but has no effect on later
                // fills.
                fillPaint.setStyle(previousStyle);
            }
        }
        if (icon != null) {
            // Offsets are the top-left corner that centers the icon: a 24 px icon in a 56 px view
            // is drawn at 16, 16.
            int centerX = (getWidth() - icon.getWidth()) / 2;
            int centerY = (getHeight() - icon.getHeight()) / 2;
            canvas.drawBitmap(icon, (float) centerX, (float) centerY, bitmapPaint);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Paints are rebuilt on each size change, so the shadow always follows the current size.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int minSize = Math.min(w, h);
        // Example: a 115 px button gives a shadow radius of 5 and, when shadowEnabled is true, an
        // offset of about 1.77 px.
        float shadowRadius = (float) minSize / 23.0f;
        float shadowOffset = shadowEnabled ? ((float) minSize / 65.0f) : 0;
        if (hasShadow) {
            fillPaint.setShadowLayer(shadowRadius, 0.0f, shadowOffset, shadowColor);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setAlpha(1f);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAlpha(0.6f);
            }
        }
        // Alpha changes only while enabled; the super result decides whether the event is
        // consumed.
        return super.onTouchEvent(event);
    }

    public void setButtonSelected(final boolean selected) {
        // Redraws only when the value changes.
        if (buttonSelected != selected) {
            buttonSelected = selected;
            invalidate();
        }
    }

    public boolean getButtonSelected() {
        return buttonSelected;
    }
}
