/*
 * Wraps an HLS track selector so a playlist with variants still gets a track when the wrapped
 * selector returns without choosing one. The wrapped selector reports through a forwarding Output
 * that notes any choice and passes it on. Only when no choice was noted is the playlist's first
 * variant sent to the real output as a fixed track.
 */
package com.jalsafen.videoplayer.hls;

import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.Variant;

import java.io.IOException;

/**
 * Runs the given selector; when it selects no track, falls back to the first variant of the
 * playlist as a fixed track.
 */
public final class TrackSelectorWithFallback implements HlsTrackSelector {
      private final HlsTrackSelector selector;

      private TrackSelectorWithFallback(HlsTrackSelector selector) {
            this.selector = selector;
      }

      public static TrackSelectorWithFallback createFrom(HlsTrackSelector selector) {
            return new TrackSelectorWithFallback(selector);
      }

      @Override
      public void selectTracks(HlsMasterPlaylist playlist, final Output output) throws IOException {
            // A one-element array lets the anonymous Output set a flag that this method reads
            // afterwards, since an inner class can only capture effectively final locals.
            final boolean[] selected = {false};
            selector.selectTracks(playlist, new Output() {
                  @Override
                  public void adaptiveTrack(HlsMasterPlaylist playlist, Variant[] variants) {
                        selected[0] = true;
                        output.adaptiveTrack(playlist, variants);
                  }

                  @Override
                  public void fixedTrack(HlsMasterPlaylist playlist, Variant variant) {
                        selected[0] = true;
                        output.fixedTrack(playlist, variant);
                  }
            });
            // Only callbacks made before selectTracks returns count toward the flag. With an empty
            // variant list the output gets no call at all.
            if (!selected[0] && !playlist.variants.isEmpty()) {
                  output.fixedTrack(playlist, playlist.variants.get(0));
            }
      }
}
