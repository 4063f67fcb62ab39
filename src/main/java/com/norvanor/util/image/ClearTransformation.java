package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public final class ClearTransformation extends com.bumptech.glide.load.resource.bitmap.d_2 {
    public ClearTransformation(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap a(com.bumptech.glide.load.b.a.c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The input is passed through unchanged, and the pool and size are ignored.
        return toTransform;
    }

    @Override
    public final String a() {
        return "clear";
    }
}
