// Stand-in for ExoPlayer 1.x (no registry serves it): one stream of a master playlist.
package com.google.android.exoplayer.hls;

public final class Variant {
    public final String url;
    public final int bitrate;

    public Variant(String url, int bitrate) {
        this.url = url;
        this.bitrate = bitrate;
    }
}
