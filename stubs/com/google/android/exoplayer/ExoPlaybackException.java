// Stand-in for ExoPlayer 1.x (no registry serves it): an error that stops playback.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
