// Stand-in for ExoPlayer 1.x (no registry serves it): offers all variants with a known bitrate as one adaptive track.
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DefaultHlsTrackSelector implements HlsTrackSelector {
    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }

    @Override
    public void selectTracks(HlsMasterPlaylist playlist, Output output) {
        List<Variant> enabled = new ArrayList<>();
        for (Variant variant : playlist.variants) {
            if (variant.bitrate > 0) enabled.add(variant);
        }
        if (enabled.size() > 1) {
            output.adaptiveTrack(playlist, enabled.toArray(new Variant[0]));
        } else if (enabled.size() == 1) {
            output.fixedTrack(playlist, enabled.get(0));
        }
    }
}
