package com.norvanor.media;

import java.io.IOException;

/**
 * Prepares a video for asset sharing: the chosen range of it, in its own encoding and rotation.
 */
public final class MediaCompressor {
    private final VideoMediaInfo info;
    private final String outputPath;
    private final long startMs;
    private final long endMs;

    public MediaCompressor(VideoMediaInfo info, String outputPath, long startMs, long endMs) {
        this.info = info;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /**
     * Throws when the source cannot be read or the range is empty.
     */
    public void compress() throws IOException {
        TrimmedVideoCopy.copy(this.info.file.getAbsolutePath(), this.outputPath, this.startMs, Math.min(this.endMs, this.info.duration), this.info.rotation);
    }
}
