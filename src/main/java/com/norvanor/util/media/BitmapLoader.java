/*
 * Holds a string-keyed LruCache of bitmaps and a VideoFrameTask, and defines LoadRequest. A
 * LoadRequest bundles a target ImageView, a cache key, a URL, two status values and a size
 * callback. LoadRequestFields is filled field by field, and build() turns it into a LoadRequest.
 * notifySize reports a bubble size derived from a bitmap to a callback.
 */
package com.norvanor.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.norvanor.messages.viewholders.group.VideoChatViewHolder;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.VideoFrameTask;

public final class BitmapLoader
{
    public VideoFrameTask loader;
    public LruCache<String, Bitmap> cache;

    public BitmapLoader(LruCache<String, Bitmap> cache1)
    {
        cache = cache1;
    }

    /**
     * Asks MessageViewHelper for a bubble size from the bitmap's width and height, or from 0 by 0
     * when the bitmap is null, then passes the size to the callback. With a null callback nothing
     * is computed.
     */
    public static void notifySize(VideoChatViewHolder.SizeCallback sizecallback, Context context, Bitmap bitmap)
    {
        if (sizecallback != null)
        {
            Point p = MessageViewHelper.getBubbleSize(context, 0, 0);
            if (bitmap != null)
            {
                p = MessageViewHelper.getBubbleSize(context, bitmap.getWidth(), bitmap.getHeight());
            }
            sizecallback.onSizeAvailable(p);
        }
    }

    public static final class LoadRequest<Status>
    {
        Status primaryStatus;
        Status secondaryStatus;
        public com.norvanor.messages.viewholders.group.VideoChatViewHolder.SizeCallback sizeCallback;
        public String url;
        public ImageView view;

        /**
         * The trailing byte only tells this public constructor apart from the private one it
         * forwards to.
         */
        public LoadRequest(ImageView imageview1, String key1, String url1, Object primaryStatus1, Object secondaryStatus1, 
                VideoChatViewHolder.SizeCallback sizecallback, byte byte0)
        {
            this(imageview1, key1, url1, (Status) primaryStatus1, (Status) secondaryStatus1, sizecallback);
        }

        private LoadRequest(ImageView imageview1, String key1, String url1, Status primaryStatus1, Status secondaryStatus1, 
                VideoChatViewHolder.SizeCallback sizecallback)
        {
            view = imageview1;
            key = key1;
            url = url1;
            primaryStatus = primaryStatus1;
            secondaryStatus = secondaryStatus1;
            sizeCallback = sizecallback;
        }

        public static final class LoadRequestFields<Status>
        {

            public String url;
            public Status primaryStatus;
            public Status secondaryStatus;
            public ImageView imageView;
            public VideoChatViewHolder.SizeCallback sizeCallback;
            public String key;

            /**
             * Copies the builder's current field values, so later changes to the builder don't
             * affect the returned request.
             */
            public final LoadRequest<Status> build()
            {
                return new LoadRequest<Status>(imageView, key, url, primaryStatus, secondaryStatus, sizeCallback, (byte) 0);
            }
        }


        String key;
    }

}
