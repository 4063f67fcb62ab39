package com.norvanor.util.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.crashlytics.android.Crashlytics;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.util.RecyclingDrawable;
import com.norvanor.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * This class holds our in memory cache of bitmaps.
 */

@SuppressWarnings("PMD.GodClass")
public final class ImageCache {

    // reference to the activity the cache was created for
    static WeakReference<Activity> activityRef;

    private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    private LruCache<String, DrawableHolder> memCache;

    // Only used in API levels >=11
    HashSet<WeakReference<Bitmap>> recycledBitmaps;

    private ImageCache(Config config) {
        if (UiUtils.isHoneycombOrLater()) {
            this.recycledBitmaps = new HashSet<>();
        }
        // Capacity is in kilobytes, because sizeOf below reports each entry in KB, so maxSize must
        // use the same unit.
        memCache = new LruCache<String, DrawableHolder>(config.maxSize) {
            @Override
            protected int sizeOf(String key, DrawableHolder image) {
                if (image == null) {
                    Logger.info("Null image in ImageCache.sizeOf. key: " + key + ", Image value:" + image, new Object[0]);
                    return 1;
                }
                final int size;
                if (!image.fromSticker || image.getSticker() == null) {
                    final BitmapDrawable bitmapDrawable = image.getBitmapDrawable();
                    if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                        // A 100x100 bitmap at 4 bytes per pixel is 40000 bytes, which is 39 KB.
                        size = getBitmapSize(bitmapDrawable.getBitmap()) / 1024;
                    } else {
                        size = 1;
                    }
                } else {
                    final AnimatedStickerDrawable sticker = image.getSticker();
                    int width = sticker.getIntrinsicWidth();
                    int height = sticker.getIntrinsicHeight();
                    int stickerSize;
                    if (width > 0 && height > 0) {
                        // This estimates the decoded frame at 4 bytes per pixel, e.g. 200x150
                        // gives 120000 bytes, which is 117 KB.
                        stickerSize = width * height * 4;
                        stickerSize /= 1024;
                    } else {
                        stickerSize = 1;
                    }
                    // A sticker costs its raw bytes plus the estimated decoded frame.
                    size = (sticker.getBytes().length / 1024) + stickerSize;
                }
                // LruCache needs positive entry sizes, and a bitmap under 1 KB would round to 0,
                // so every entry costs at least 1.
                return size > 0 ? size : 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, DrawableHolder oldValue, DrawableHolder newValue) {
                // the item left the cache, so mark it as not held
                if (oldValue instanceof RecyclingDrawable) {
                    ((RecyclingDrawable) oldValue).setHeld(false);
                } else if (UiUtils.isHoneycombOrLater()) {
                    if (oldValue.getBitmapDrawable() != null) {
                        // The weak reference lets the bitmap still be collected, and the set
                        // exists only on Honeycomb and later.
                        recycledBitmaps.add(new WeakReference<>(oldValue.getBitmapDrawable().getBitmap()));
                    }
                }
            }
        };
    }

    /**
     * Creates a new {@code ImageCache} with the specified configuration.
     *
     * @param config  The configuration parameters
     * @param context The current activity, kept as a weak reference
     * @return A new ImageCache object, or null if no activity is given
     */
    public static ImageCache create(Config config, Activity context) {
        if (context == null) {
            return null;
        }
        // The field is static, so each call replaces the activity for all caches.
        activityRef = new WeakReference<>(context);

        return new ImageCache(config);
    }

    /**
     * Adds a bitmap to the memory cache.
     *
     * @param data   Unique identifier for the image (eg: file path or URL)
     * @param bitmap The final bitmap
     */
    public void put(String data, DrawableHolder bitmap) {
        if (data != null && bitmap != null) { // don't try to cache bitmaps that are "no longer there"
            if (memCache != null) {
                // The drawable is marked held before it enters the cache, and entryRemoved clears
                // the mark when it leaves.
                if (bitmap instanceof RecyclingDrawable) {
                    ((RecyclingDrawable) bitmap).setHeld(true);
                }
                memCache.put(data, bitmap);
            }
        }
    }

    /**
     * Gets a bitmap from the memory cache.
     *
     * @param imageKey Unique identifier for the image in the memory cache
     * @return Cached drawable
     */
    public DrawableHolder get(String imageKey) {
        // A null or empty key is reported and treated as a miss, not thrown.
        if (TextUtils.isEmpty(imageKey)) {
            Crashlytics.logException(new IllegalArgumentException("image key should not be empty"));
            return null;
        }
        return memCache != null ? memCache.get(imageKey) : null;
    }

    public void clear() {
        if (memCache != null) {
            // evictAll runs entryRemoved for each entry, releasing holds and adding to
            // recycledBitmaps, before that set is emptied.
            memCache.evictAll();
            recycledBitmaps.clear();
        }
    }

    public static final class Config {
        /**
         * 5 * 1024 KB is 5 MB.
         */
        public int maxSize = 5 * 1024; // 5 mb
        // compressFormat and quality are not used by the memory cache
        public Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
        public int quality = 70;

        /**
         * Sets the target image cache size based on a percentage of the available memory.
         *
         * @param percent Percent of available app memory to use to cache decoded bitmap data.
         */
        public final void setMemCacheSizePercent(float percent) {
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - "
                        + "percent must be between 0.05 and 0.8 (inclusive)");
            }
            // convert to kilobytes
            this.maxSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        if (UiUtils.isHoneycombMr1OrLater()) {
            return bitmap.getByteCount();
        }
        // Before Honeycomb MR1 the size is computed from row bytes times height.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
