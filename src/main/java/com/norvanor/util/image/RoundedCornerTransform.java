/*
 * Glide bitmap transformation that redraws the source into an ARGB_8888 bitmap of the same size,
 * clipped to a rectangle with rounded corners of the given radius. The output bitmap is taken from
 * Glide's pool when one is available and newly created otherwise.
 */
package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class RoundedCornerTransform extends BitmapTransformation {

    private final int radius;

    public RoundedCornerTransform(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's dimensions; outWidth and outHeight are not used.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // create bitmap with alpha channel
        Bitmap alphaBitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (alphaBitmap == null) {
            alphaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(alphaBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With a CLAMP shader over the same coordinates, each source pixel lands in place, and
        // only the rounded rectangle is painted.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectf = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectf, radius, radius, paint);

        return alphaBitmap;
    }

    @Override
    public String getId() {
        // The id includes the radius, so transforms with different radii are treated as different
        // transformations.
        return "RoundedCorner.Transform.with.Radius." + radius;
    }
}
