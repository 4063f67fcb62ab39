// Stand-in for ExoPlayer 1.x (no registry serves it): a source of media samples that a renderer reads.
package com.google.android.exoplayer;

public interface SampleSource {
    /** Readies the source (loads what it needs to know its tracks). */
    void prepare() throws java.io.IOException;

    /** Duration in microseconds, or ExoPlayer.UNKNOWN_TIME. */
    long getDurationUs();
}
