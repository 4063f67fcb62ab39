package com.norvanor.util.media;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapLoader$1 extends LruCache
{
    public BitmapLoader$1(int i)
    {
        super(i);
    }

    @Override
    protected final int sizeOf(Object key, Object obj)
    {
        return ((Bitmap)obj).getByteCount();
    }
}
