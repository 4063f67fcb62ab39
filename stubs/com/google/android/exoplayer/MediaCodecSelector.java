// Stand-in for ExoPlayer 1.x (no registry serves it): chooses a decoder; DEFAULT takes the platform's.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
