/*
 * Draws the current image cropped to a circle with an optional ring border; Glide drawables are
 * instead drawn unchanged by the superclass. Every change to the image, size or border goes
 * through invalidateFrame, which turns the drawable into a bitmap and passes it to setBitmapPaint.
 * setBitmapPaint builds a clamped BitmapShader scaled to cover the inner circle and computes the
 * two radii that onDraw uses. The shader, radii and border settings live in shared fields, and
 * invalidateFrame is deferred until the constructor has finished.
 */
package com.norvanor.ui;

import com.norvanor.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvanor.log.Logger;

public class CircleImageView extends GifImageView {
    private static final ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    /**
     * Neither flag has an initializer, so a pendingSetup set to true while the superclass
     * constructor runs survives field initialization and is acted on at the end of this
     * constructor.
     */
    private boolean setupDone;
    private boolean pendingSetup;

    private float borderRadius;
    private float circleRadius;

    private ColorFilter colorFilter;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray circleImageViewAttr = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);

        // Styleable index 1 gives the border width in pixels (default 0, no border) and index 0
        // the colour (default black).
        borderWidth = circleImageViewAttr.getDimensionPixelSize(1, 0);
        borderColor = circleImageViewAttr.getColor(0, Color.BLACK);

        circleImageViewAttr.recycle();
        // The scale type only affects drawables drawn by the superclass, such as Glide ones; the
        // circle path does its own cover scaling.
        setScaleType(defaultScaleType);

        setupDone = true;

        // Runs the rebuild that invalidateFrame deferred if an image was set during superclass
        // construction.
        if (pendingSetup) {
            invalidateFrame();
            pendingSetup = false;
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is rejected; false is accepted but not passed on to ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Glide drawables skip circle cropping entirely; other drawables are drawn only when
        // updateAnimation() returns non-null, and then as circles centred on the view.
        if (getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable) {
            super.onDraw(canvas);
        } else if (updateAnimation() != null) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
            // A zero width skips the border stroke.
            if (borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii and shader placement depend on the view size, so they are rebuilt here.
        invalidateFrame();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // An unchanged value returns early, so no rebuild happens.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidateFrame();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A width change moves both radii and the shader, so a full rebuild is needed rather than
        // a repaint.
        invalidateFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        invalidateFrame();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        invalidateFrame();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        invalidateFrame();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        invalidateFrame();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        bitmapPaint.setColorFilter(this.colorFilter);
        // The filter goes on bitmapPaint only, so the border keeps its colour; the comparison is
        // by reference, and no rebuild is needed because the shader is unchanged.
        invalidate();
    }

    /**
     * Get the bitmap from a drawable
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;

        try {
            // Create Bitmap object out of the drawable
            if (drawable instanceof ColorDrawable) {
                // Since a ColorDrawable is solid in color it will return a getIntrinsicWidth of -1 and -1 for dimensions
                // so we must create our own small (2x2) bitmap to draw the color on
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // Drawables with no intrinsic size report -1, which makes createBitmap throw
                // IllegalArgumentException, caught below and turned into null.
                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            }
            // Draw the parsed drawable
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null, which leaves the previous shader in place.
            return null;
        } catch (IllegalArgumentException e) {
            Logger.debug("Invalid dimensions returned for drawable w=" + width + " h=" + height);
            return null;
        }

        return bitmap;
    }

    @Override
    protected final void invalidateFrame() {
        if (!setupDone) {
            pendingSetup = true;
            return;
        }

        // No shader is built for Glide drawables, since onDraw never uses one for them.
        if (getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable) {
            return;
        }

        Bitmap bitmap;

        // Animated sticker drawables supply their current bitmap directly.
        if (getDrawable() instanceof AnimatedStickerDrawable) {
            bitmap = ((AnimatedStickerDrawable) getDrawable()).getBitmap();
        } else {
            bitmap = drawableToBitmap(getDrawable());
        }

        setBitmapPaint(bitmap);
    }

    private void setBitmapPaint(Bitmap bitmap) {
        // A null bitmap leaves the paints, radii and shader as they were.
        if (bitmap == null) {
            return;
        }

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        borderRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Worked example, 100x100 view, no padding, borderWidth 4: borderRadius = min((100-4)/2, (100-4)/2)
        // = 48. The stroke, centred there, spans radius 46 to 50.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2, (borderRect.width() - borderWidth) / 2);

        // In the 100x100 example this rect spans 4 to 96, giving circleRadius 46, the stroke's
        // inner edge, so image and ring meet without a gap.
        drawableRect.set(
                borderRect.left + borderWidth,
                borderRect.top + borderWidth,
                borderRect.right - borderWidth,
                borderRect.bottom - borderWidth);
        circleRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        // scale the image by resizing drawable rect
        float scaleRatio = Math.max(drawableRect.height() / bitmapHeight, drawableRect.width() / bitmapWidth);

        // max covers the whole rect and crops the overflow. For a 200x100 bitmap,
        // scaleRatio = max(92/100, 92/200) = 0.92, so dx = -92 and dy = 0.
        float dx = drawableRect.width() - bitmapWidth * scaleRatio;
        float dy = drawableRect.height() - bitmapHeight * scaleRatio;

        // centre the scaled bitmap in the drawable rect, offset by half a pixel
        float magicDx = dx * 0.5f + drawableRect.left + 0.5f;
        // Continuing the example: magicDx = -46 + 4 + 0.5 = -41.5 and magicDy = 0 + 4 + 0.5 = 4.5.
        float magicDy = dy * 0.5f + drawableRect.top + 0.5f;

        // Reset to identity first so repeated rebuilds do not stack transforms; the scale applies
        // first, then the translation in view pixels.
        shaderMatrix.set(null);
        shaderMatrix.setScale(scaleRatio, scaleRatio);
        shaderMatrix.postTranslate(magicDx, magicDy);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }
}
