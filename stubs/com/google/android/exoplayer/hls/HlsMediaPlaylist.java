// Stand-in for ExoPlayer 1.x (no registry serves it): a media playlist: its total duration and whether it is live.
package com.google.android.exoplayer.hls;

public final class HlsMediaPlaylist extends HlsPlaylist {
    public final long durationUs;
    public final boolean live;

    public HlsMediaPlaylist(String baseUri, long durationUs, boolean live) {
        super(baseUri);
        this.durationUs = durationUs;
        this.live = live;
    }
}
