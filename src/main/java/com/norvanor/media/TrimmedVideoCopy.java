/*
 * Checks the range, opens the source in a MediaExtractor and an MP4 MediaMuxer, and registers
 * every track. It then copies samples one at a time up to the end offset, shifting their times so
 * the output starts at zero, and releases both objects in finally whether or not the copy
 * succeeded.
 */
package com.norvanor.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the part of a video between two offsets (in ms) to an MP4 file, track by track, without
 * decoding it. Both compressors share it. Undecoded video can only start on a key frame, so the
 * video track starts at the first key frame at or after the start offset.
 */
final class TrimmedVideoCopy {
    private TrimmedVideoCopy() {
    }

    static void copy(String sourcePath, String outputPath, long startMs, long endMs, int rotation) throws IOException {
        // Equal offsets count as empty: 5000..5000 throws IllegalArgumentException before any file
        // is opened.
        if (endMs <= startMs) {
            throw new IllegalArgumentException("Empty range " + startMs + ".." + endMs);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            new File(outputPath).getAbsoluteFile().getParentFile().mkdirs();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            // The sample buffer is 1 MiB or the largest KEY_MAX_INPUT_SIZE declared by any track,
            // whichever is bigger.
            int maxInputSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // All tracks are selected, so the loop receives samples of every track and maps
                // each one through muxerTracks.
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (rotation != 0) {
                muxer.setOrientationHint(rotation);
            }
            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // start() comes after every addTrack and the orientation hint, as MediaMuxer requires.
            muxer.start();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means end of stream; a sample of any track past endUs ends the
                // whole copy, while a sample exactly at endUs is still written.
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                if (extractor.getSampleTime() < startUs) {
                    extractor.advance();
                    continue;
                }
                info.offset = 0;
                // Times are shifted: with startMs 2000, a sample at 2,300,000 us is written at
                // 300,000 us.
                info.presentationTimeUs = Math.max(0L, extractor.getSampleTime() - startUs);
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop() runs only when the loop completes; on an exception the muxer is released
            // without being stopped.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
