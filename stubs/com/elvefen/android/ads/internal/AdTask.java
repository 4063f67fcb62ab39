// Stand-in for the ads SDK's shrunk background task (no registry serves it): runs runTask on the ads
// background executor once started; cancelling calls onRenderFinished and interrupts the run.
package com.elvefen.android.ads.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AdTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private volatile Future<?> future;

    /** The byte is the SDK's tag for its own subclasses' constructor; it carries no value. */
    protected AdTask(byte tag) {
    }

    public abstract void runTask();

    public abstract void onRenderFinished();

    public final Future<?> start() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
        return future;
    }

    public final void cancel() {
        onRenderFinished();
        Future<?> running = future;
        if (running != null) {
            running.cancel(true);
        }
    }
}
