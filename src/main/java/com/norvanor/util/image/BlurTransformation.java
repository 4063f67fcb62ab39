/*
 * Glide bitmap transformation that blurs each image through BitmapBlur, ignoring the target size
 * and the bitmap pool.
 */
package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvanor.util.BitmapBlur;

import java.lang.ref.WeakReference;

public final class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Held weakly so the transformation does not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public BlurTransformation(Context context) {
        super(context);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapBlur.blurBitmap(this.contextRef.get(), toTransform);
    }

    /**
     * Glide uses this id in cache keys, keeping blurred results apart.
     */
    @Override
    public final String getId() {
        return "blur";
    }
}
