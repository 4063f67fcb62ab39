package com.norvanor.media;

import java.io.File;
import java.io.IOException;

/**
 * Prepares a video to send as a file transfer: the chosen range of it, which must then fit the
 * size limit.
 */
public final class LegacyVideoCompressor {
    private final String sourcePath;
    private final String outputPath;
    private final long startMs;
    private final long endMs;
    private final int maxSizeMb;

    public LegacyVideoCompressor(String sourcePath, String outputPath, long startMs, long endMs, int maxSizeMb) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.maxSizeMb = maxSizeMb;
    }

    /**
     * Throws, leaving no output, when the range still exceeds maxSizeMb.
     */
    public void compress() throws IOException {
        TrimmedVideoCopy.copy(this.sourcePath, this.outputPath, this.startMs, this.endMs, 0);
        File output = new File(this.outputPath);
        long length = output.length();
        if (length > this.maxSizeMb * 1024L * 1024L) {
            output.delete();
            throw new IOException("Video of " + length + " bytes is over " + this.maxSizeMb + " MB");
        }
    }
}
