// Stand-in for ExoPlayer 1.x (no registry serves it): a player that keeps state, position and listeners; decodes nothing.
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final int rendererCount;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** Position at the last state change; the clock adds to it while playing. */
    private long basePositionMs;
    private long baseRealtimeMs;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("expected " + rendererCount + " renderers, got " + renderers.length);
        }
        this.renderers = renderers;
        setState(STATE_PREPARING);
        try {
            long duration = UNKNOWN_TIME;
            for (TrackRenderer renderer : renderers) {
                renderer.prepare();
                duration = Math.max(duration, renderer.getDurationUs() == UNKNOWN_TIME ? UNKNOWN_TIME : renderer.getDurationUs() / 1000);
            }
            durationMs = duration;
        } catch (ExoPlaybackException e) {
            state = STATE_IDLE;
            for (Listener listener : listeners) listener.onPlayerError(e);
            setState(STATE_IDLE);
            return;
        }
        setState(STATE_READY);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        for (Listener listener : listeners) listener.onPlayWhenReadyCommitted();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), durationMs);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && basePositionMs < durationMs) setState(STATE_READY);
    }

    private void stop() {
        basePositionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        renderers = new TrackRenderer[0];
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) listener.onPlayerError(e);
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playWhenReady && state == STATE_READY) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
            if (durationMs != UNKNOWN_TIME && position >= durationMs) {
                basePositionMs = durationMs;
                setState(STATE_ENDED);
                return durationMs;
            }
        }
        return position;
    }

    private void setState(int newState) {
        if (state == newState && newState != STATE_IDLE) return;
        state = newState;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
    }
}
