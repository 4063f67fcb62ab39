/*
 * Glide bitmap transformation that leaves each image unchanged; its id "clear" keeps its cached
 * results apart from those of other transformations.
 */
package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public final class ClearTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    public ClearTransformation(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

    @Override
    public final String getId() {
        return "clear";
    }
}
