/*
 * Glide bitmap transformation that passes the source bitmap, the requested output size and the
 * EXIF rotation of the file at filePath to ImageUtil.rotateImage.
 */
package com.norvanor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public final class ResizeAndRotateTransform
        extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation
{
    private final String filePath;

    public ResizeAndRotateTransform(Context context, String filePath)
    {
        super(context);
        this.filePath = filePath;
    }

    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        // The rotation is read from the file on every transform call, not from the bitmap itself.
        Bitmap bm = ImageUtil.rotateImage(toTransform, new Point(outWidth, outHeight), ImageUtil.getExifRotation(this.filePath));

        return bm;
    }

    public String getId()
    {
        return "ResizeAndRotateTransformation.com.norvanor.util.graphics";
    }
}
