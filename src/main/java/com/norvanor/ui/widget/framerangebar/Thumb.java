/*
 * Draws one trim handle: a filled path with rounded corners on its outer side and a straight inner
 * edge, plus a small centered rectangle. The shape is rebuilt in onSizeChanged from the content
 * width and height. The anchor is the inner edge of the content area: the right content edge for
 * the start thumb and the left padding edge for the end thumb. ThumbLayout positions and measures
 * the thumbs only through this anchor, via setAnchorX and getScreenAnchorX.
 */
package com.norvanor.ui.widget.framerangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

final class Thumb extends View {
    private Path outline;
    private Paint fillPaint;
    private Paint capPaint;
    private int capX;
    private int capHeight;
    private int capWidth;
    private boolean isStart = true;
    private int cornerRadius = 15;

    public Thumb(final Context context, final boolean isStart, final int cornerRadius, final int color) {
        super(context);
        this.isStart = isStart;
        this.cornerRadius = cornerRadius;
        this.fillPaint = createPaint(color);
        // The cap uses a fixed colour that does not depend on the color argument.
        this.capPaint = createPaint(-8275715);
    }

    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(this.getPaddingLeft(), 0.0F);
        canvas.drawPath(this.outline, this.fillPaint);
        // The cap spans the middle third vertically, e.g. h 90 gives 30 to 60.
        canvas.drawRect(new Rect(this.capX, this.capHeight, this.capX + this.capWidth, this.capHeight * 2), this.capPaint);
        canvas.restore();
    }


    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = w - this.getPaddingLeft() - this.getPaddingRight();
        // inset is the horizontal corner radius and ro the vertical one; they are clamped
        // separately, e.g. radius 15, width 20 and h 90 give inset 10 and ro 15, with halves
        // computed in integer arithmetic.
        float inset = this.cornerRadius;
        float ro = this.cornerRadius;
        float dx;
        float dy;
        final Path path = new Path();
        // A non-positive radius gives square corners.
        if (ro <= 0.0F) {
            inset = 0.0F;
            ro = 0.0F;
        }

        if (ro > (float) (width / 2)) {
            inset = (float) (width / 2);
        }

        if (ro > (float) (h / 2)) {
            ro = (float) (h / 2);
        }

        dx = (float) width - inset;
        // dx is the straight horizontal run beside the curve and dy the straight vertical run
        // between the two curves.
        dy = (float) h - 2.0F * ro;

        float x = width;
        float y = 0.0f;

        // The start thumb's curves are on the left, away from the range; the end thumb's curves
        // are on the right.
        if (this.isStart) {
            path.moveTo(x, y);
        } else {
            path.moveTo(x, y + ro);
            path.rQuadTo(0.0F, -ro, -inset, -ro);
        }

        path.rLineTo(-dx, 0.0F);

        if (this.isStart) {
            path.rQuadTo(-inset, 0.0F, -inset, ro);
        }

        if (this.isStart) {
            path.rLineTo(0.0F, dy);
            path.rQuadTo(0.0F, ro, inset, ro);
        } else {
            path.rLineTo(0.0F, h);
        }

        path.rLineTo(dx, 0.0F);

        if (this.isStart) {
            path.rLineTo(0, -h);
        } else {
            path.rQuadTo(inset, 0, inset, -ro);
            path.rLineTo(0, -dy);
        }

        path.close();
        this.outline = path;
        // The cap is one eighth of the content width and horizontally centered, e.g. width 40
        // gives capWidth 5 and capX 18.
        this.capHeight = h / 3;
        this.capWidth = width / 8;
        this.capX = width / 2 - this.capWidth / 2;
    }

    private static Paint createPaint(final int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public final float getAnchorX() {
        return this.isStart ? (float) (this.getWidth() - this.getPaddingRight()) : (float) this.getPaddingLeft();
    }

    public final float getScreenAnchorX() {
        return this.getX() + this.getAnchorX();
    }

    public final void setAnchorX(final float x) {
        // Places the view so its anchor lands at x in parent coordinates; the start anchor depends
        // on getWidth, which is 0 before layout.
        this.setX(x - this.getAnchorX());
    }
}
