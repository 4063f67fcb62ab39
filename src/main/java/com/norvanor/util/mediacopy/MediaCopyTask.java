/*
 * Copies each preview item's compressed image into the sent-images directory under a timestamped
 * name, creates or reuses a thumbnail, and reports each copy to the callback together with its
 * caption. Items are processed in order. The first error is logged and passed to onError, and it
 * ends the run, so later items are not copied.
 */
package com.norvanor.util.mediacopy;

import android.text.TextUtils;

import com.norvanor.log.Logger;
import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaStorage;

import java.util.List;

public class MediaCopyTask implements Runnable {
    private Callback callback;
    private List<MediaPreviewItem> items;

    public interface Callback {
        void onCopied(String path, String thumbnailPath, String caption);

        void onError(Throwable th);
    }

    public MediaCopyTask(List<MediaPreviewItem> items, Callback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void run() {
        // One target directory is resolved for the whole batch.
        String dateDirPath = MediaStorage.getSentDirectory(MediaStorage.MediaType.IMAGE);
        for (MediaPreviewItem item : this.items) {
            String newName;
            String name;
            String compressedPath = item.compressedPath;
            String origName = FileUtils.getFileName(compressedPath);
            String caption = item.caption;
            // The same millisecond value names both the copy and any generated thumbnail. For
            // example, "photo.jpg" becomes "photo_<millis>.jpg", and a name without a dot just
            // gets "_<millis>" appended.
            String timestamp = String.valueOf(System.currentTimeMillis());
            int extIndex = origName.lastIndexOf(".");
            if (extIndex >= 0) {
                newName = origName.substring(0, extIndex) + "_" + timestamp + origName.substring(extIndex);
            } else {
                newName = origName + "_" + timestamp;
            }
            try {
                FileUtils.copyFile(compressedPath, dateDirPath + "/" + newName);
                // A thumbnail is generated only when the item has none; otherwise the item's own
                // native thumbnail path is reported.
                if (TextUtils.isEmpty(item.thumbnailPath)) {
                    MediaStorage.saveThumbnail(compressedPath, MediaStorage.getAbsoluteThumbnailPath(timestamp, MediaStorage.MediaType.IMAGE), null);
                    name = MediaStorage.getThumbnailPath(timestamp, MediaStorage.MediaType.IMAGE);
                } else {
                    name = item.getThumbnailNativePath();
                }
                // The callback may be null, in which case files are still copied.
                if (this.callback != null) {
                    this.callback.onCopied(MediaStorage.getSentPath(newName, MediaStorage.MediaType.IMAGE), name, caption);
                }
                // Skips the break below so the next item is copied.
                continue;
            } catch (Throwable e) {
                Logger.error(e, MediaCopyTask.class.getSimpleName(), new Object[]{item});
                if (this.callback != null) {
                    this.callback.onError(e);
                }
            }
            // Stop copying after the first failure
            break;
        }
    }
}
