/*
 * Repeats a call to the application's stopServices while polling is enabled and the service is
 * connected. Delays start at 100 ms and double up to a cap, and losing the connection resets
 * everything. pollMonitor starts the cycle and pollRunnable re-posts itself on the handler; both
 * share the delay, timestamp and flags below.
 */
package com.norvanor.setup;

import com.norvanor.nativeservice.ServiceLayer;
import android.os.Handler;
import android.os.Looper;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;

public final class SetupPollScheduler {

    boolean scheduled = false;
    private boolean backingOff = false;
    public boolean enabled = false;
    /**
     * Bound to the looper of the thread that builds the scheduler, so posts run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private long delayMs = 100L;
    private long lastRunMs = 0;

    /**
     * Cancels any pending post and restores the 100 ms delay with no backoff, so the next
     * connected pass starts the sequence over.
     */
    public final void reset() {
        this.backingOff = false;
        this.delayMs = 100L;
        this.handler.removeCallbacks(pollRunnable);
        this.scheduled = false;
        this.lastRunMs = 0L;
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public final void run() {

            // Cleared first, so the time test below always passes in this runnable and each run
            // re-posts itself.
            scheduled = false;
            try {
                if (enabled) {
                    if (Alaskaki.getServiceStatus().state == ServiceLayer.ConnectionMode.CONNECTED) {
                        long timeMs = System.currentTimeMillis();

                        if (((lastRunMs + delayMs) < timeMs) || !scheduled) {
                            if (backingOff) {
                                final long MAX_DELAY_MS = 21600000L;
                                // Delays go 100, 200, 400 ms and so on. The 18th doubling would
                                // give 26,214,400 ms and is clamped to 21,600,000.
                                delayMs = Math.min(delayMs * 2, MAX_DELAY_MS);
                            } else {
                                delayMs = 100L;
                            }

                            Alaskaki.getInstance().stopServices();

                            lastRunMs = timeMs;
                            scheduled = true;
                            handler.postDelayed(pollRunnable, delayMs);
                        }

                        backingOff = true;
                    } else {
                        SetupPollScheduler.this.reset();
                    }
                }
            } catch (ObservableException e) {
            }
        }
    };

    public final ObservableMonitor pollMonitor = new ObservableMonitor() {
        @Override
        protected void evaluate() throws ObservableException {
            if (enabled) {
                if (Alaskaki.getServiceStatus().state == ServiceLayer.ConnectionMode.CONNECTED) {
                    long timeMs = System.currentTimeMillis();

                    // Here scheduled is not cleared, so a pass posts only when nothing is pending
                    // or the last delay has run out.
                    if (((lastRunMs + delayMs) < timeMs) || !scheduled) {
                        if (backingOff) {
                            final long MAX_DELAY_MS = 21600000;
                            delayMs = Math.min(delayMs * 2, MAX_DELAY_MS);
                        } else {
                            delayMs = 100;
                        }

                        Alaskaki.getInstance().stopServices();

                        lastRunMs = timeMs;
                        scheduled = true;
                        handler.postDelayed(pollRunnable, delayMs);
                    }

                    backingOff = true;
                } else {
                    SetupPollScheduler.this.reset();
                }
            }
        }
    };
}
