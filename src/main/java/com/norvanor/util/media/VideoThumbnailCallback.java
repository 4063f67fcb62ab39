/*
 * Receives the thumbnail extracted for a BitmapLoader request. It caches a non-null bitmap under
 * the request url. Then, if the target ImageView still exists, it reports the bitmap's size
 * through the request's size callback and shows the bitmap.
 */
package com.norvanor.util.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvanor.util.VideoFrameTask;

import java.lang.ref.WeakReference;

public final class VideoThumbnailCallback implements VideoFrameTask.ThumbnailCallback
{

    final BitmapLoader loader;
    final BitmapLoader.LoadRequest request;
    /**
     * Held weakly so a pending extraction does not keep the view alive.
     */
    final WeakReference viewRef;

    @Override
    public final void onThumbnail(Bitmap bitmap)
    {
        ImageView imageview = (ImageView)viewRef.get();
        if (bitmap != null)
        {
            // Caching happens even when the view is gone, so a later load of the same url can use
            // it.
            loader.cache.put(request.url, bitmap);
            if (imageview != null)
            {
                BitmapLoader.notifySize(request.sizeCallback, imageview.getContext(), bitmap);
                imageview.setImageBitmap(bitmap);
                return;
            }
        }
    }

    public VideoThumbnailCallback(BitmapLoader loader, WeakReference viewRef, BitmapLoader.LoadRequest request)
    {
        this.loader = loader;
        this.viewRef = viewRef;
        this.request = request;
    }
}
