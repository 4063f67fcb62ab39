package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public final class ResizeAndRotateTransform
        extends com.bumptech.glide.load.resource.bitmap.d_2
{
    private final String filePath;

    public ResizeAndRotateTransform(Context context, String filePath)
    {
        super(context);
        this.filePath = filePath;
    }

    /**
     * The rotation comes from the EXIF data at filePath, read on every call, and not from the
     * bitmap itself.
     */
    protected Bitmap a(com.bumptech.glide.load.b.a.c_2 pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        Bitmap bm = ImageUtil.rotateImage(toTransform, new Point(outWidth, outHeight), ImageUtil.getExifRotation(this.filePath));

        return bm;
    }

    /**
     * This fixed string does not vary with filePath.
     */
    public String a()
    {
        return "ResizeAndRotateTransformation.com.norvanor.util.graphics";
    }
}
