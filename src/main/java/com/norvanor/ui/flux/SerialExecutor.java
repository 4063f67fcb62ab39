/*
 * Tasks wait in an unbounded queue and run in order on one daemon thread. Tasks given before
 * ensureStarted are kept, and they run once the thread starts.
 */
package com.norvanor.ui.flux;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs its tasks one at a time, in the order they were given, on one background thread that
 * ensureStarted starts.
 */
public class SerialExecutor implements Executor {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private Thread thread;

    /**
     * The null check runs under the lock, so concurrent calls start only one thread.
     */
    public synchronized void ensureStarted() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable task;
                    try {
                        task = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SerialExecutor");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void execute(Runnable task) {
        queue.add(task);
    }
}
