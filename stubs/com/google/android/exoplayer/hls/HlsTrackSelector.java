// Stand-in for ExoPlayer 1.x (no registry serves it): picks the variant tracks of a master playlist.
package com.google.android.exoplayer.hls;

import java.io.IOException;

public interface HlsTrackSelector {
    interface Output {
        void adaptiveTrack(HlsMasterPlaylist playlist, Variant[] variants);

        void fixedTrack(HlsMasterPlaylist playlist, Variant variant);
    }

    void selectTracks(HlsMasterPlaylist playlist, Output output) throws IOException;
}
