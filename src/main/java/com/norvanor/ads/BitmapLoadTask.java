/*
 * Decodes an image file into a DrawableHolder on a background thread and hands it to an observable
 * value on the UI thread. doInBackground takes its first parameter as the path. A null path, any
 * exception or an out-of-memory error yields null, and null is never delivered, so observers see
 * no change when decoding fails. An out-of-memory error is also counted and sets oomOccurred.
 */
package com.norvanor.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.norvanor.Alaskaki;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

public class BitmapLoadTask extends AsyncTask {
    protected final ObservableValue<DrawableHolder> callback;
    private final Context context;
    boolean oomOccurred;

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeFromPath((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((DrawableHolder) result);
    }

    public BitmapLoadTask(Context context, ObservableValue<DrawableHolder> callback) {
        this.callback = callback;
        this.context = context;
        this.oomOccurred = false;
    }

    /**
     * Only the first path is read, and any further ones are ignored.
     */
    private DrawableHolder decodeFromPath(String... paths) {
        DrawableHolder drawableHolder = null;
        String path = paths[0];
        if (path == null) {
            Logger.error("Image path cannot be null", new Object[0]);
        } else {
            try {
                drawableHolder = new DrawableHolder(this.context.getResources(), path);
            } catch (Exception e) {
                Logger.error(e);
            } catch (OutOfMemoryError e2) {
                Logger.error(e2);
                Alaskaki.getEventTracker().incrementOutOfMemory();
                this.oomOccurred = true;
            }
        }
        return drawableHolder;
    }

    /**
     * Skips delivery when there is no callback or no decoded drawable.
     */
    protected void deliverBitmap(DrawableHolder drawableHolder) {
        if (this.callback != null && drawableHolder != null) {
            this.callback.setValue(drawableHolder);
        }
    }
}
