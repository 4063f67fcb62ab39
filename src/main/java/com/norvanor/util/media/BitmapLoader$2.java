package com.norvanor.util.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvanor.util.VideoFrameTask;

import java.lang.ref.WeakReference;

public final class BitmapLoader$2 implements VideoFrameTask.ThumbnailCallback
{

    final BitmapLoader this$0;
    final com.norvanor.util.media.BitmapLoader.LoadRequest val$request;
    final WeakReference val$viewRef;

    @Override
    public final void onThumbnail(Bitmap bitmap)
    {
        ImageView imageview = (ImageView)val$viewRef.get();
        if (bitmap != null)
        {
            this$0.cache.put(val$request.url, bitmap);
            if (imageview != null)
            {
                BitmapLoader.notifySize(val$request.sizeCallback, imageview.getContext(), bitmap);
                imageview.setImageBitmap(bitmap);
                return;
            }
        }
    }

    public BitmapLoader$2(BitmapLoader bitmaploader, WeakReference weakreference, com.norvanor.util.media.BitmapLoader.LoadRequest loadrequest)
    {
        this$0 = bitmaploader;
        val$viewRef = weakreference;
        val$request = loadrequest;
    }
}
