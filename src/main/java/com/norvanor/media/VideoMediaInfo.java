/*
 * Reads duration, size, rotation and bitrate for one video file from a MediaMetadataRetriever when
 * constructed, and exposes them for later size estimates. The outer handler catches every
 * exception from the reading steps, so construction still completes and the file is recorded when
 * metadata is missing. Fields that were not read stay 0.
 */
package com.norvanor.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.norvanor.log.Logger;
import com.norvanor.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;

public final class VideoMediaInfo {
    public long duration;
    final File file;
    int width;
    int height;
    public int rotation;
    private int bitrate;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public VideoMediaInfo(File videoFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaFileUtils.setRetrieverSource(retriever, videoFile.getAbsolutePath());

            try {
                // METADATA_KEY_DURATION gives milliseconds, and getBitrate relies on that unit.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if (duration == 0) {
                    retriever.release();
                    throw new RuntimeException("Duration  is zero : " + videoFile.getAbsolutePath() + " length " + videoFile.length());
                }
            } catch (Exception e) {
                retriever.release();
                throw new RuntimeException("Cannot parse duration metadata of " + videoFile.getAbsolutePath());
            }

            try {
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                // Fall back to the first frame's size
                Bitmap frameAtTime = retriever.getFrameAtTime(0);
                // If getFrameAtTime returns null, the exception reaches the outer handler and
                // width keeps any value parsed before the fallback.
                width = frameAtTime.getWidth();
                height = frameAtTime.getHeight();
                if (width == 0 || height == 0) {
                    retriever.release();
                    throw new RuntimeException("Video with bad frame " + videoFile.getAbsolutePath());
                }
            }
            try {
                // Missing rotation or bitrate only logs a warning and leaves that field at 0.
                rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                Logger.warn("VideoMediaInfo", "Video doesn't has metadata rotation");
            }
            try {
                bitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            } catch (Exception e) {
                Logger.warn("VideoMediaInfo", "Video doesn't has metadata bitrate");
            }
        } catch (Exception e) {
            // Failures above are ignored; the file is recorded either way
        } finally {
            retriever.release();
        }

        file = videoFile;
    }

    public final int getBitrate() {
        // Uses the metadata bitrate when it is set. When it is 0, estimates bits per second from
        // file size and duration: 1,000,000 bytes over 2,000 ms gives 1,000,000 * 8000 / 2000 =
        // 4,000,000. The product is computed in long before the int cast. Returns 0 when both
        // bitrate and duration are 0.
        return 0 != bitrate ? bitrate : (0 != duration ? (int) (file.length() * 8000L / duration) : 0);
    }

    @Override
    public final String toString() {
        // Prints the stored bitrate field, not the estimate that getBitrate can return.
        return String.format("VideoMediaInfo(width=%s, height=%s, durationInMicros=%s, rotation=%s, videoBitrate=%s, filepath=%s)",
                Integer.valueOf(width), Integer.valueOf(height), Long.valueOf(duration), Integer.valueOf(rotation),
                Integer.valueOf(bitrate), file.getAbsolutePath());
    }
}
