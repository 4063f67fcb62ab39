/*
 * Extracts one still frame from a video file off the main thread and hands it to a callback.
 * execute takes the video path, and doInBackground reads a frame at frameTimeUs. onPostExecute
 * then passes the bitmap to the ThumbnailCallback on the main thread, or null when no frame could
 * be taken, and drops the callback.
 */
package com.norvanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.norvanor.log.Logger;
import com.norvanor.media.MediaUtils;

import java.lang.ref.WeakReference;

public class VideoFrameTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so a pending task does not keep the Context alive; if the Context has been
     * collected, extraction returns null.
     */
    WeakReference<Context> contextRef;
    int frameTimeUs;
    ThumbnailCallback callback;

    @Override
    protected Bitmap doInBackground(String[] paths) {
        return extractFrame(paths);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        this.callback.onThumbnail(bitmap);
        this.callback = null;
    }

    public VideoFrameTask(Context context, ThumbnailCallback thumbnailCallback) {
        this.contextRef = new WeakReference<>(context);
        // Frame position in microseconds
        this.frameTimeUs = 500000;
        this.callback = thumbnailCallback;
    }

    private Bitmap extractFrame(String... paths) {
        if (paths.length > 0) {
            // Only the first path is used; any further paths are ignored.
            String path = paths[0];
            Context context = this.contextRef.get();
            try {
                // The file must exist, the Context must still be alive, write-storage permission
                // must be granted and a video track must be present, or the result is null.
                if (MediaFileUtils.fileExists(path) && context != null && PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") && MediaUtils.hasVideoTrack(path)) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        MediaFileUtils.setRetrieverSource(mediaMetadataRetriever, path);
                        // Option 0 is OPTION_PREVIOUS_SYNC, the sync frame at or before 500000 µs,
                        // i.e. 0.5 s into the video.
                        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(this.frameTimeUs, 0);
                        return frameAtTime;
                    } finally {
                        // In a finally block, so the retriever is freed both after the return and
                        // when an exception is thrown.
                        mediaMetadataRetriever.release();
                    }
                }
                return null;
            } catch (Exception e) {
                Logger.info(VideoFrameTask.class.getSimpleName(), new Object[]{"Cannot extract frame from video with reason : " + e.getMessage()});
                return null;
            }
        }
        return null;
    }

    public interface ThumbnailCallback {
        void onThumbnail(Bitmap bitmap);
    }
}
