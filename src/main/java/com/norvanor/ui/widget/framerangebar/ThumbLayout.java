/*
 * Hosts the start and end Thumb views, lets the user drag them, and draws the selection: an
 * active-colour band along the top and bottom between the two anchors and an inactive-colour
 * overlay outside them. Positions are pixel x values in this view, converted to fractions of the
 * track by toFraction and fractionToX. Both conversions measure from the start thumb's anchor at
 * its leftmost position to the end thumb's anchor at its rightmost position. Touch handling picks
 * a thumb on ACTION_DOWN, moves it on each move with the other thumb as a limit, and reports the
 * new fraction to the listener that FrameRangeBar installs.
 */
package com.norvanor.ui.widget.framerangebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class ThumbLayout extends FrameLayout {
    Thumb startThumb;
    Thumb endThumb;
    ThumbLayout.ThumbListener listener;
    private Thumb activeThumb;
    private int barThickness = 5;
    private int cornerRadius = 30;
    /**
     * Default only; the constructor overwrites it.
     */
    private int thumbWidth = this.cornerRadius * 2;
    private Bitmap barBitmap;
    private Canvas barCanvas;
    private Paint barPaint;
    private Bitmap dimBitmap;
    private Canvas dimCanvas;
    private int activeColor;
    private int inactiveColor;
    private Paint activePaint;
    private Paint inactivePaint;
    private final int edgePadding;

    public ThumbLayout(final Context context, final int thumbWidth, final int cornerRadius, final int barThickness, final int activeColor, final int inactiveColor, final int edgePadding) {
        super(context);
        // Paint that clears the pixels it is drawn on
        final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.barPaint = clearPaint;
        this.thumbWidth = thumbWidth;
        this.cornerRadius = cornerRadius;
        this.barThickness = barThickness;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.activePaint = createPaint(activeColor);
        this.inactivePaint = createPaint(inactiveColor);
        this.edgePadding = edgePadding;
        this.setWillNotDraw(false);
        // The view width includes edgePadding on both sides, making the touch target wider than
        // the drawn handle, e.g. thumbWidth 30 and edgePadding 10 give a 50 px view with 30 px of
        // content.
        final int width = this.thumbWidth + this.edgePadding * 2;
        this.startThumb = new Thumb(this.getContext(), true, this.cornerRadius, this.activeColor);
        this.startThumb.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        this.startThumb.setPadding(this.edgePadding, 0, this.edgePadding, 0);
        this.endThumb = new Thumb(this.getContext(), false, this.cornerRadius, this.activeColor);
        this.endThumb.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        this.endThumb.setPadding(this.edgePadding, 0, this.edgePadding, 0);
        this.addView(this.startThumb);
        this.addView(this.endThumb);
    }

    private static void setThumbHeight(final int height, final Thumb thumb) {
        thumb.getLayoutParams().height = height;
        // Forces an exact height while keeping the already measured width.
        thumb.measure(MeasureSpec.makeMeasureSpec(thumb.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offscreen bitmaps match the view size and are recreated on every size change.
        this.barBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.barCanvas = new Canvas(this.barBitmap);
        this.dimBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.dimCanvas = new Canvas(this.dimBitmap);
        // Places the end thumb flush right; the start thumb keeps x 0.
        this.endThumb.setX(w - this.endThumb.getMeasuredWidth());
        // On KITKAT and earlier, the thumbs are re-measured to the view height minus vertical
        // padding.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            final int heightWithoutPadding = h - this.getPaddingTop() - this.getPaddingBottom();
            setThumbHeight(heightWithoutPadding, this.startThumb);
            setThumbHeight(heightWithoutPadding, this.endThumb);
        }
    }

    protected final void onDraw(final Canvas canvas) {
        float l = this.startThumb.getScreenAnchorX();
        float r = this.endThumb.getScreenAnchorX();

        this.barBitmap.eraseColor(Color.TRANSPARENT);
        // The band is filled in the active colour, then its inner rect, inset by barThickness at
        // top and bottom, is cleared, leaving only top and bottom strips. The bitmap is drawn
        // shifted to l, e.g. l 40 and r 200 give a 160 px band starting at 40.
        this.barCanvas.drawRect(0.0F, (float) this.getPaddingTop(), r - l, (float) this.getHeight(), this.activePaint);
        this.barCanvas.drawRect(0.0F, (float) (this.getPaddingTop() + this.barThickness), r - l, (float) (this.getHeight() - this.barThickness), this.barPaint);
        if (this.barBitmap != null) {
            canvas.drawBitmap(this.barBitmap, l, 0.0F, null);
        }
        l = this.startThumb.getScreenAnchorX();
        r = this.endThumb.getScreenAnchorX();
        this.dimBitmap.eraseColor(Color.TRANSPARENT);
        // The inactive colour covers the whole view, then the span between the anchors is cleared
        // so the selection stays undimmed.
        this.dimCanvas.drawRect(0.0F, (float) this.getPaddingTop(), (float) this.getWidth(), (float) this.getHeight(), this.inactivePaint);
        this.dimCanvas.drawRect(l, 0.0F, r, (float) this.getHeight(), this.barPaint);
        canvas.drawBitmap(this.dimBitmap, 0.0F, 0.0F, null);
    }

    private static Paint createPaint(final int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public final boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;

        if (this.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final float x = event.getX();
                    // Touches above the start thumb's top are ignored; the start thumb is tested
                    // first, so it wins where the two thumbs overlap.
                    if (!(event.getY() < this.startThumb.getY())) {
                        if (x >= this.startThumb.getX() && x <= this.startThumb.getX() + (float) this.startThumb.getWidth()) {
                            this.startThumb.setPressed(true);
                            this.activeThumb = this.startThumb;
                            handled = true;
                            break;
                        }

                        if (x >= this.endThumb.getX() && x <= this.endThumb.getX() + (float) this.endThumb.getWidth()) {
                            this.endThumb.setPressed(true);
                            this.activeThumb = this.endThumb;
                            handled = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returns false when no thumb was picked on ACTION_DOWN.
                    handled = this.moveActiveThumb(event.getX());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Consumed without moving the thumb.
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The thumb is moved once more to the release point before it is released.
                    this.moveActiveThumb(event.getX());
                    if (this.activeThumb != null) {
                        this.activeThumb = null;
                        handled = true;
                    }
            }
        }

        return handled;
    }


    private boolean moveActiveThumb(final float x) {
        final boolean moved;
        if (this.activeThumb != null) {
            if (this.activeThumb == this.startThumb) {
                // Keeps the start anchor between its leftmost position and the end anchor, e.g.
                // with a leftmost anchor of 30 and the end at 200: x 10 gives 30, x 250 gives 200,
                // and x 120 gives 120.
                this.clampThumb(x, this.endThumb.getScreenAnchorX(), this.activeThumb.getAnchorX() + 0F);
                if (this.listener != null) {
                    this.listener.onStartChanged(this.toFraction(this.activeThumb.getScreenAnchorX()));
                }
            } else if (this.activeThumb == this.endThumb) {
                // The finger x is offset by the end anchor's padding, and the anchor is kept
                // between the start anchor and its rightmost position, e.g. width 400, thumb 50
                // and padding 10 give a maximum of 360.
                this.clampThumb(this.activeThumb.getAnchorX() + x, this.getWidth() - this.activeThumb.getWidth() + this.activeThumb.getAnchorX(), this.startThumb.getScreenAnchorX());
                if (this.listener != null) {
                    this.listener.onEndChanged(this.toFraction(this.activeThumb.getScreenAnchorX()));
                }
            }

            this.invalidate();
            moved = true;
        } else {
            moved = false;
        }

        return moved;
    }

    private void clampThumb(final float min, final float max, final float position) {
        // Despite the parameter names, min is the target, max the upper bound and position the
        // lower bound; the lower bound is checked first, so it wins if the bounds cross.
        if (min < position) {
            this.activeThumb.setAnchorX(position);
        } else if (min > max) {
            this.activeThumb.setAnchorX(max);
        } else {
            this.activeThumb.setAnchorX(min);
        }
    }

    private float toFraction(final float thumbX) {
        final float startX = this.startThumb.getAnchorX();
        // E.g. start anchor 40 and track width 360: x 200 gives 160 / 320 = 0.5.
        return (thumbX - startX) / (this.getTrackWidth() - startX);
    }

    private float getTrackWidth() {
        // This is the end anchor's x at its rightmost position, e.g. 400 - (50 - 10) = 360.
        return (float) this.getWidth() - (this.endThumb.getWidth() - this.endThumb.getAnchorX());
    }

    public final float fractionToX(final float fraction) {
        final float s = this.startThumb.getAnchorX();
        // The inverse of toFraction, e.g. 0.5 gives 40 + 320 × 0.5 = 200; the fraction is not
        // clamped.
        return s + (this.getTrackWidth() - s) * fraction;
    }

    interface ThumbListener {
        void onStartChanged(final float startFraction);

        void onEndChanged(final float endFraction);
    }
}
