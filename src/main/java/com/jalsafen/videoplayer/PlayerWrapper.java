package com.jalsafen.videoplayer;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

/**
 * One ExoPlayer prepared with its video and audio renderers; the view and the controllers drive
 * playback through it.
 */
public class PlayerWrapper {
    private final ExoPlayer player;
    private final MediaCodecVideoTrackRenderer videoRenderer;

    public PlayerWrapper(ExoPlayer player, MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
        this.player = player;
        this.videoRenderer = videoRenderer;
        player.prepare(videoRenderer, audioRenderer);
    }

    /**
     * Hands the surface (or null to detach it) to the video renderer and returns once it has it.
     */
    public void blockingSendSurface(Surface surface) {
        player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }

    public void addListener(ExoPlayer.Listener listener) {
        player.addListener(listener);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void release() {
        player.release();
    }
}
