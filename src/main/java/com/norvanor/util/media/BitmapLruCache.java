/*
 * An LRU cache of bitmaps whose capacity is counted in bytes: each value weighs its
 * getByteCount().
 */
package com.norvanor.util.media;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapLruCache extends LruCache
{
    public BitmapLruCache(int maxSize)
    {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value)
    {
        return ((Bitmap)value).getByteCount();
    }
}
