// Stand-in for the interactive media ads SDK (no registry serves it): a position and duration of a video, in milliseconds.
package com.elvefen.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [time=" + currentTimeMs + ", duration=" + durationMs + "]";
    }
}
