/*
 * Holds a Glide bitmap pool for reusing bitmaps while decoding files, and ties it to an activity's
 * lifecycle. createCache must run before loadBitmap or the activity's start, since both use the
 * pool without a null check. Trim-memory callbacks are registered while the activity is paused and
 * removed on resume or destroy, and each start empties the pool.
 */
package com.norvanor.util.image;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.ui.base.ActivityLifecycleAdapter;

public final class MemoryCacheComponent extends ActivityLifecycleAdapter implements ComponentCallbacks2 {
    public com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool cache;

    public MemoryCacheComponent(BaliWatchedActivity activity) {
        activity.register(this);
    }

    public final void createCache(Context context) {
        // On Honeycomb or later the pool is an LRU pool sized by Glide's memory calculator;
        // earlier versions get an adapter that keeps no bitmaps.
        com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.cache = new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(calculator.getBitmapPoolSize());
        } else {
            this.cache = new com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter();
        }
    }

    public final Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = ImageUtil.getSampledOptions(path, reqWidth, reqHeight);
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inMutable = true;
        // Reuse needs a mutable target; only a pooled bitmap of the requested size in RGB_565 is
        // taken, otherwise the file decodes into a new bitmap.
        Bitmap reuseBmp = this.cache.get(reqWidth, reqHeight, opts.inPreferredConfig);
        if (reuseBmp != null) {
            opts.inBitmap = reuseBmp;
        }
        return ImageUtil.decodeFileWithOptions(path, opts);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        activity.registerComponentCallbacks(this);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        this.cache.clearMemory();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        activity.unregisterComponentCallbacks(this);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        activity.unregisterComponentCallbacks(this);
    }

    @Override
    public final void onTrimMemory(int i) {
        if (this.cache != null) {
            this.cache.trimMemory(i);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public final void onLowMemory() {
    }
}
