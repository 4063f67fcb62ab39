package com.norvanor;

import android.os.Handler;
import android.os.Looper;

import com.norvanor.log.Logger;

/**
 * Measures how long an on-screen operation takes. startedAt marks the start; each sign of activity
 * sets lastActivityAt and starts the tick. When a whole interval passes with no new activity the
 * operation counts as done: the time from startedAt to the last activity is logged and the timer
 * is reset.
 */
public final class ElapsedTimer {
    public final String name;
    public final long intervalMs = 500L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long startedAt;
    public long lastActivityAt;
    public boolean running;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now - lastActivityAt < intervalMs) {
                handler.postDelayed(this, intervalMs - (now - lastActivityAt));
                return;
            }
            Logger.info("%s took %d ms", name, lastActivityAt - startedAt);
            startedAt = 0;
            running = false;
        }
    };

    public ElapsedTimer(String name) {
        this.name = name;
    }
}
