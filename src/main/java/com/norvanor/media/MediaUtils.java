/*
 * Probes media files through the platform's extractor and metadata retriever. hasVideoTrack opens
 * a MediaExtractor through setDataSourceCompat, asks selectVideoTrack for a qualifying track, then
 * releases the extractor. The two track selectors leave the chosen track selected on the extractor
 * they are given, so a caller that keeps that extractor can read from the track directly.
 * getVideoDimensions uses its own retriever and turns every failure into zero sizes.
 */
package com.norvanor.media;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.norvanor.log.Logger;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.image.ImageUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class MediaUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean hasVideoTrack(String path) {
        boolean hasTrack = false;
        if (!ImageUtil.isImagePath(path)) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                setDataSourceCompat(extractor, path);
                if (selectVideoTrack(extractor) != -1) {
                    hasTrack = true;
                }
            } catch (Exception e) {
                Logger.error("AssetSharing Exception in MediaExtractor.setDataSource() for " + path, new Object[0]);
            } finally {
                extractor.release();
            }
        }
        return hasTrack;
    }

    /**
     * Tries the path form first. On IOException it retries with a file descriptor from a
     * FileInputStream opened on the same path. Errors from the retry, including a missing file, go
     * to the caller. The stream is closed whether or not the retry succeeds.
     */
    static void setDataSourceCompat(MediaExtractor extractor, String path) throws IOException {
        boolean setDataSourceError = false;
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            setDataSourceError = true;
        }
        if (setDataSourceError) {
            FileInputStream inputStream = new FileInputStream(path);
            FileDescriptor fileDescriptor = inputStream.getFD();
            try {
                extractor.setDataSource(fileDescriptor);
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Picks the first track whose mime starts with "video/" and that has a durationUs key above
     * zero; a video track with durationUs 0, for example, is skipped. Returns the track's index,
     * or -1 when no track qualifies.
     */
    static int selectVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            boolean qualifies;
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString("mime").startsWith("video/")) {
                qualifies = true;
            } else {
                qualifies = false;
            }
            if (qualifies && format.containsKey("durationUs") && format.getLong("durationUs") > 0) {
                qualifies = true;
            } else {
                qualifies = false;
            }
            if (qualifies) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike selectVideoTrack, this takes the first "audio/" track with no duration check.
     */
    static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString("mime").startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * A failure, including a value that won't parse, leaves any dimension not yet set at 0. If
     * only the second read fails, the result keeps the parsed width with a height of 0. Errors
     * from release are printed and ignored.
     */
    public static Point getVideoDimensions(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int width = 0;
        int height = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);
            width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(18));
            height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(19));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Point(width, height);
    }
}
