/*
 * Runs a task on a Handler's thread while the calling thread blocks for its result, with optional
 * cancellation. The object must be created on the waiting thread, which the constructor records so
 * a cancel can interrupt it. runSync() posts this object, the handler thread runs compute() and
 * passes the Result to notifyDone(), which sets done and wakes the waiter through the shared lock.
 * The waiter throws after about thirty seconds, on cancellation or on interruption.
 */
package com.norvanor.providers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import com.norvanor.log.Logger;

public abstract class WaitForOtherThread implements Runnable {
    /**
     * Shared by all instances; each takes the next value as its id, starting at 1.
     */
    private static int counter = 0;
    boolean canceled;
    /**
     * Volatile so runSync() can test it before locking; the loop rechecks it under the lock, so a
     * notify sent before waiting starts is not lost.
     */
    private volatile boolean done;
    private Result result;
    protected int id = ++counter;
    protected CancellationSignal cancellationSignal;
    private Handler handler;
    private Object lock = new Object();
    private Thread backgroundThread;

    protected WaitForOtherThread(Handler uiHandler) {
        this(uiHandler, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected WaitForOtherThread(Handler uiHandler, CancellationSignal cancellationSignal) {
        this.handler = uiHandler;
        this.cancellationSignal = cancellationSignal;
        this.backgroundThread = Thread.currentThread();
        if (this.cancellationSignal != null) {
            // Wakes a waiter on the lock and interrupts the recorded thread, so throwIfCanceled()
            // or wait() throws in runSync().
            this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public final void onCancel() {
                    Logger.info("WFOTR.cancel: start id=" + WaitForOtherThread.this.id + " mBackgroundThread=" + WaitForOtherThread.this.backgroundThread);
                    synchronized (WaitForOtherThread.this.lock) {
                        WaitForOtherThread.this.lock.notify();
                    }
                    WaitForOtherThread.this.backgroundThread.interrupt();
                    Logger.info("WFOTR.cancel: done id=" + WaitForOtherThread.this.id + " mBackgroundThread=" + WaitForOtherThread.this.backgroundThread);
                }
            });
        }
    }

    @Override
    public void run() {
        Logger.debug("WFOTR.run: start id=" + this.id);
        notifyDone(compute());
    }

    public abstract Result compute();

    protected final void notifyDone(Result result) {
        Logger.debug("WFOTR.notifyDone: about to notify id=" + this.id);
        // Stored before done is set, so a waiter that sees done reads it.
        this.result = result;
        synchronized (this.lock) {
            this.done = true;
            this.lock.notify();
        }
        Logger.debug("WFOTR.notifyDone: done notify id=" + this.id);
    }

    public final Result runSync() throws InterruptedException {
        Logger.debug("WFOTR.runSync: start id=" + this.id);
        // Waiting on the handler's own thread would block the thread that must run the task.
        if (Thread.currentThread() == this.handler.getLooper().getThread()) {
            throw new IllegalArgumentException("Handler can not be for current thread " + Thread.currentThread());
        } else if (this.handler.post(this)) {
            if (this.done) {
                Logger.debug("WFOTR: mDone before sync id=" + this.id);
            } else {
                int retryCount = 0;
                synchronized (this.lock) {
                    // Waits in 10 second rounds and gives up after the third one
                    while (!this.done) {
                        if (retryCount > 0) {
                            Logger.info("WFOTR: Waiting for other thread to finish... count=" + retryCount + " id=" + this.id);
                            // retryCount counts finished rounds: after rounds 1 and 2 a log line
                            // is written, and at 3, about 30 seconds in, the task is cancelled and
                            // the call throws.
                            if (retryCount > 2) {
                                onCancelled();
                                throw new IllegalStateException("Waited too long for UI thread to complete, failing request");
                            }
                        } else {
                            Logger.debug("WFOTR: About to wait for other thread id=" + this.id);
                        }
                        this.lock.wait(10000);
                        retryCount++;
                        if (this.cancellationSignal != null) {
                            this.cancellationSignal.throwIfCanceled();
                        }
                    }
                }
            }
            Logger.debug("WFOTR.runSync: mDone id=" + this.id);
            if (this.cancellationSignal != null) {
                // Clears the listener so a later cancel no longer interrupts this thread.
                this.cancellationSignal.setOnCancelListener(null);
            }
            return this.result;
        } else {
            Logger.warn("WFOTR: failed to post, can not get response id=" + this.id);
            throw new IllegalStateException("Failed to post runnable to UI thread, content provider request failed");
        }
    }

    protected void onCancelled() {
        this.canceled = true;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Result {
        Object value;

        public Result(Object value) {
            this.value = value;
        }
    }
}
