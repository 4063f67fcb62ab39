// Stand-in for ExoPlayer 1.x (no registry serves it): a parsed HLS playlist (master or media).
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {
    public final String baseUri;
    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
