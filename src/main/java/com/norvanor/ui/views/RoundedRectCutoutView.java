/*
 * Paints a solid colour over the whole view except a rounded rectangle that fills its bounds,
 * leaving only the corners covered so content underneath shows through. The mask is rendered into
 * a bitmap whenever the size changes, and onDraw copies that bitmap. The colour comes from an
 * attribute, defaulting to white; the corner radius comes from a fixed dimension resource.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvanor.R;
import com.norvanor.log.Logger;

public class RoundedRectCutoutView extends View {

    /**
     * Color of what is around the rounded rectangle.
     */
    private int backgroundColor;

    /**
     * Bitmap used to pre-render the mask.
     */
    private Bitmap cutoutBitmap;

    /**
     * The radius of the rounded corners.
     */
    private final int cornerRadius;

    /**
     * Paint object for painting the clear rectangle.
     */
    private final Paint clearPaint;

    public RoundedRectCutoutView(Context context) {
        this(context, null);
    }

    public RoundedRectCutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRectCutoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The radius always comes from this resource; no attribute overrides it.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.me_tab_channel_avatar_rounding);

        TypedArray styledAttributes = null;

        try {
            // Obtain a value for the background color, defaulting to white
            styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedRectCutoutView);
            // If reading the attribute throws, the catch below also falls back to white, and the
            // finally block recycles the array either way.
            backgroundColor = styledAttributes.getColor(0, android.graphics.Color.WHITE);
        } catch (Exception ex) {
            backgroundColor = android.graphics.Color.WHITE;
            Logger.error(ex, "%sException while obtaining styles attributes - defaulting to white", "RoundedRectCutoutView: ");

        } finally {
            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets every pixel under the shape to fully transparent, punching the rounded hole
        // into the filled bitmap.
        clearPaint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A layout pass that keeps the same size reuses the existing mask.
        if (width != oldWidth || height != oldHeight) {
            rebuildMask(width, height);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Rebuilds the mask bitmap.
     */
    private void rebuildMask(int width, int height) {
        // Each rebuild allocates a new bitmap of the full view size, filled with the colour and
        // then cut out.
        cutoutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutoutBitmap);

        canvas.drawColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, clearPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a draw that happens before onSizeChanged has built a mask.
        if (cutoutBitmap == null) {
            rebuildMask(getWidth(), getHeight());
        }
        // A null paint copies the mask pixels unchanged, including its transparent centre.
        canvas.drawBitmap(cutoutBitmap, 0, 0, null);
        super.onDraw(canvas);
    }
}
