// Stand-in for ExoPlayer 1.x (no registry serves it): a player that keeps state, position and listeners; decodes nothing.
// As in ExoPlayer 1.x, preparation, play-when-ready acknowledgements, state changes and errors reach the listeners later,
// through a handler on the thread that made the player; while ready and playing its own clock runs the position up to
// the duration, where the player ends.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final int rendererCount;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int pendingPlayWhenReadyAcks;
    private long durationMs = UNKNOWN_TIME;
    /** Position at the last change of play state or seek; the clock adds to it while ready and playing. */
    private long basePositionMs;
    private long baseRealtimeMs;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            basePositionMs = durationMs;
            baseRealtimeMs = SystemClock.elapsedRealtime();
            setState(STATE_ENDED);
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("expected " + rendererCount + " renderers, got " + renderers.length);
        }
        this.renderers = renderers;
        // Listeners hear of the preparing state inside this call, while ExoPlayer 1.x reports
        // state changes through its event handler after the call returns.
        setState(STATE_PREPARING);
        // Renderers are prepared on the thread that made the player, while ExoPlayer 1.x prepares
        // them on its own playback thread.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                long duration = UNKNOWN_TIME;
                try {
                    for (TrackRenderer renderer : renderers) {
                        renderer.prepare();
                        long rendererUs = renderer.getDurationUs();
                        // A renderer of unknown duration is outweighed here by any known one,
                        // while in ExoPlayer 1.x one unknown renderer makes the whole duration
                        // unknown.
                        duration = Math.max(duration, rendererUs == UNKNOWN_TIME ? UNKNOWN_TIME : rendererUs / 1000);
                    }
                } catch (ExoPlaybackException e) {
                    for (Listener listener : listeners) listener.onPlayerError(e);
                    setState(STATE_IDLE);
                    return;
                }
                durationMs = duration;
                basePositionMs = clamp(basePositionMs);
                baseRealtimeMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                scheduleEnd();
            }
        });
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
        pendingPlayWhenReadyAcks++;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        scheduleEnd();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (--pendingPlayWhenReadyAcks == 0) {
                    for (Listener listener : listeners) listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = clamp(positionMs);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && (durationMs == UNKNOWN_TIME || basePositionMs < durationMs)) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_ENDED) setState(STATE_READY);
                    scheduleEnd();
                }
            });
        } else {
            scheduleEnd();
        }
    }

    @Override
    public void release() {
        basePositionMs = getCurrentPosition();
        eventHandler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        listeners.clear();
        renderers = new TrackRenderer[0];
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            // An error here is only reported and the player keeps its state, whereas ExoPlayer 1.x
            // stops and goes idle on a renderer error.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) listener.onPlayerError(e);
                }
            });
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
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private long clamp(long positionMs) {
        long position = Math.max(0, positionMs);
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    /** While ready and playing a media of known length, the end comes when the clock reaches the duration. */
    private void scheduleEnd() {
        eventHandler.removeCallbacks(endOfMedia);
        if (playWhenReady && state == STATE_READY && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
    }
}
