// Stand-in for ExoPlayer 1.x (no registry serves it): the base of the renderers the player drives.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    /** Readies the renderer's source; called by the player's prepare. */
    void prepare() throws ExoPlaybackException {
    }

    /** Duration in microseconds, or ExoPlayer.UNKNOWN_TIME. */
    long getDurationUs() {
        return ExoPlayer.UNKNOWN_TIME;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
