package com.jalsafen.videoplayer.hls;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

/**
 * Makes player factories for one url; video size events go to the given listener.
 */
public interface PlayerComponent {
      PlayerFactory newFetchers(String url, MediaCodecVideoTrackRenderer.EventListener eventListener);
}
