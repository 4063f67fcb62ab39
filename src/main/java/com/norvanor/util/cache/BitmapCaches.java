package com.norvanor.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory caches of decoded bitmaps, keyed by path.
 */
public final class BitmapCaches {
    private BitmapCaches() {
    }

    /**
     * The budget is in bytes: each entry counts its bitmap's byte size, and the least recently
     * used entries are dropped once the total passes maxBytes.
     */
    public static LruCache<String, Bitmap> create(int maxBytes) {
        return new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
