package com.norvanor.media;

import android.media.MediaMetadataRetriever;

/**
 * Duration of a video file and the bitrate that lets a video of a given length fit a size limit.
 * Bitrates are in kbit/s, sizes in MB of 1024 kbit per 8.
 */
public final class VideoUtil {
    /**
     * Below this the picture breaks up, so longer videos are not squeezed further and have to be
     * trimmed instead.
     */
    static final int MIN_BITRATE_KBPS = 200;

    private VideoUtil() {
    }

    /**
     * Reads the duration from the file's metadata; 0 when the file has none or cannot be read.
     */
    public static long getDurationUs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0L : Long.parseLong(millis) * 1000L;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The bitrate at which durationSeconds of video take maxSizeMb, never below MIN_BITRATE_KBPS.
     * A video without a known duration gets the minimum.
     */
    public static int computeBitrate(int durationSeconds, int maxSizeMb) {
        if (durationSeconds <= 0) {
            return MIN_BITRATE_KBPS;
        }
        return Math.max(MIN_BITRATE_KBPS, (int) (maxSizeMb * 8L * 1024L / durationSeconds));
    }
}
