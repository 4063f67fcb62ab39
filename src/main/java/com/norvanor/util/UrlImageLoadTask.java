/*
 * Downloads an image from the URL given as the task's first parameter on a background thread,
 * decodes it into a DrawableHolder and hands the result to an observable on the UI thread. When
 * both target dimensions are positive, the bytes are checked for an animated GIF and otherwise
 * decoded at the target size. Without a target size, the raw bytes go straight to DrawableHolder.
 * Failures, out-of-memory included, produce null, which is never delivered.
 */
package com.norvanor.util;

import android.content.Context;
import android.os.AsyncTask;

import com.norvanor.Alaskaki;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.LegacyImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class UrlImageLoadTask extends AsyncTask {
    private final int targetHeight;
    private final int targetWidth;
    protected final Context context;
    /**
     * Image cache from the last constructor argument. It is passed to the decoder and cleared
     * after an OutOfMemoryError.
     */
    private final ImageCache errorListener;
    protected final ObservableValue<DrawableHolder> listener;

    public UrlImageLoadTask(Context context) {
        this(context, null);
    }

    public UrlImageLoadTask(Context context, ObservableValue<DrawableHolder> listener) {
        this(context, listener, (byte) 0);
    }

    private UrlImageLoadTask(Context context, ObservableValue<DrawableHolder> listener, byte b) {
        // The -1 dimensions mean no target size, so loadBitmap skips both scaling and GIF
        // detection.
        this(context, listener, -1, -1, null);
    }

    public UrlImageLoadTask(Context context, ObservableValue<DrawableHolder> listener, int targetHeight, int targetWidth, ImageCache imageCache) {
        this.listener = listener;
        this.context = context;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.errorListener = imageCache;
    }

    protected DrawableHolder loadBitmap(String... uri) {
        String uriString = uri[0];
        InputStream inputStream = null;
        try {
            URLConnection connection = new URL(uriString).openConnection();
            inputStream = connection.getInputStream();
            byte[] temp = StreamUtils.readBytes(inputStream, connection.getContentLength());
            DrawableHolder bitmap;
            if (this.targetWidth <= 0 || this.targetHeight <= 0) {
                bitmap = new DrawableHolder(this.context.getResources(), temp, (byte) 0);
            } else if (ImageUtil.isAnimatedGif(temp)) {
                bitmap = new DrawableHolder(AnimatedStickerDrawable.fromBytes(temp));
            } else {
                bitmap = new DrawableHolder(this.context.getResources(), LegacyImageLoader.decodeBitmap(temp, this.targetHeight, this.targetWidth, this.errorListener, false, true));
            }
            return bitmap;
        } catch (Exception e) {
            Logger.error(e, "Loading image failed, uri=%s", new Object[]{uriString});
            return null;
        } catch (OutOfMemoryError e) {
            if (this.errorListener != null) {
                this.errorListener.clear();
            }
            Logger.error(e, "Loading image failed by OOM, uri=%s", new Object[]{uriString});
            Alaskaki.getEventTracker().incrementOutOfMemory();
            return null;
        } finally {
            // Runs on every exit path, including the failure paths.
            StreamUtils.closeQuietly(inputStream);
        }
    }

    public void deliverResult(DrawableHolder drawable) {
        // A failed load delivers nothing, so the observable keeps its previous value.
        if (this.listener != null && drawable != null) {
            this.listener.setValue(drawable);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is used, as the URL string.
        return loadBitmap((String) params[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((DrawableHolder) result);
    }
}
