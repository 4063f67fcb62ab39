/*
 * Adapts an Android Handler to TaskExecutor so every task runs on that handler's Looper thread;
 * createMainThreadExecutor binds it to the main thread.
 */
package com.norvanor.util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerExecutor implements TaskExecutor {
    private final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void remove(Runnable command) {
        // Drops every pending post of this same Runnable instance, delayed ones included.
        this.handler.removeCallbacks(command);
    }

    @Override
    public final void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    @Override
    public final void postDelayed(Runnable runnable, long delayMillis) {
        this.handler.postDelayed(runnable, delayMillis);
    }

    public static HandlerExecutor createMainThreadExecutor() {
        return new HandlerExecutor(new Handler(Looper.getMainLooper()));
    }

    @Override
    public final void execute(Runnable runnable) {
        // postAtFrontOfQueue runs the task before messages already waiting, unlike post, which
        // appends.
        this.handler.postAtFrontOfQueue(runnable);
    }
}
