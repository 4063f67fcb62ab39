/*
 * Finishes a thumbnail bitmap load on behalf of a ThumbnailLoader. On success it stores the result
 * in the optional cache, publishes it through the observable and sets the loader's view, if it is
 * still alive, to FIT_CENTER. A cancelled load still caches any result it produced but shows
 * nothing. When the loader's current task reports an out-of-memory error and a cache exists, the
 * result is dropped and the cache is cleared instead.
 */
package com.norvanor.ads;

import android.content.Context;
import android.widget.ImageView;

import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.image.ImageCache;

public final class ThumbnailLoadTask extends BitmapLoadTask {
    final ImageCache cache;
    final String key;
    final ThumbnailLoader loader;
    final ObservableValue observable;

    public ThumbnailLoadTask(ThumbnailLoader loader, Context context, ObservableValue callback, ImageCache cache, String key, ObservableValue observable) {
        super(context, callback);
        this.loader = loader;
        this.cache = cache;
        this.key = key;
        this.observable = observable;
    }

    @Override
    protected final void onCancelled(Object result) {
        // A result that arrives after cancellation still goes into the cache, so a later request
        // for the same key can reuse it, but it is not published or shown.
        DrawableHolder drawableHolder = (DrawableHolder) result;
        if (!(this.cache == null || drawableHolder == null)) {
            this.cache.put(this.key, drawableHolder);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        deliverBitmap((DrawableHolder) result);
    }

    @Override
    protected final void deliverBitmap(DrawableHolder drawableHolder) {
        // Normal delivery happens unless three things hold together: the loader's task is still
        // reachable, that task has oomOccurred set, and there is a cache. A null holder is
        // ignored, and a view that has been reset or collected is skipped.
        if (this.loader.taskRef == null || this.loader.taskRef.get() == null || !this.loader.taskRef.get().oomOccurred || this.cache == null) {
            if (drawableHolder != null) {
                if (this.cache != null) {
                    this.cache.put(this.key, drawableHolder);
                }
                this.observable.setValue(drawableHolder);
                if (this.loader.viewRef != null && this.loader.viewRef.get() != null) {
                    this.loader.viewRef.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return;
                }
                return;
            }
            return;
        }
        // On that error the bitmap is neither cached nor published, and the whole cache is
        // emptied.
        Logger.warn(ThumbnailLoader.tag + "Hit OOM error");
        this.cache.clear();
    }
}
