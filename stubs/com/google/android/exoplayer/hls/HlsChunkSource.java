// Stand-in for ExoPlayer 1.x (no registry serves it): chooses the tracks of a playlist; loads no chunks.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HlsChunkSource implements HlsTrackSelector.Output {
    private final HlsPlaylist playlist;
    private final HlsTrackSelector trackSelector;
    private final List<Variant[]> tracks = new ArrayList<>();
    private boolean prepared;

    /**
     * ExoPlayer 1.x uses the bandwidth meter to pick variants and the data source to fetch chunks,
     * but here both are ignored, so no adaptive switching takes place.
     */
    public HlsChunkSource(boolean isMaster, UriDataSource dataSource, HlsPlaylist playlist, HlsTrackSelector trackSelector,
                          BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider) {
        this.playlist = playlist;
        this.trackSelector = trackSelector;
    }

    /** Selects the tracks; fails when a master playlist offers none. */
    public void prepare() throws IOException {
        if (prepared) return;
        if (playlist instanceof HlsMasterPlaylist) {
            trackSelector.selectTracks((HlsMasterPlaylist) playlist, this);
            if (tracks.isEmpty()) throw new IOException("no playable variant in " + playlist.baseUri);
        } else {
            tracks.add(new Variant[] {new Variant(playlist.baseUri, 0)});
        }
        prepared = true;
    }

    public long getDurationUs() {
        if (playlist instanceof HlsMediaPlaylist && !((HlsMediaPlaylist) playlist).live) {
            return ((HlsMediaPlaylist) playlist).durationUs;
        }
        return ExoPlayer.UNKNOWN_TIME;
    }

    @Override
    public void adaptiveTrack(HlsMasterPlaylist playlist, Variant[] variants) {
        tracks.add(Arrays.copyOf(variants, variants.length));
    }

    @Override
    public void fixedTrack(HlsMasterPlaylist playlist, Variant variant) {
        tracks.add(new Variant[] {variant});
    }
}
