package com.norvanor.providers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.norvanor.log.Logger;

import java.util.LinkedList;

/**
 * Rate limit based on calling app.
 * <ul>
 * <li>No more than 2 calls from any application at any given time</li>
 * <li>Calls beyond 5 per calling application within a 5 second interval are delayed</li>
 * </ul>
 */
public final class CallerThrottle {

    // debug info
    private String callerInfo;

    // count recent queries
    LinkedList<Long> recentCallTimes = new LinkedList<Long>();
    /**
     * Counts every call that reached the lock. It is never decremented and is only logged.
     */
    private int totalCalls;

    // currently was throttling?
    private volatile boolean throttling;

    // concurrent access
    Object lock = new Object();

    /**
     * Builds callerInfo once per instance, for log messages only. A uid with no packages is
     * recorded as unknown with its uid. If one package lookup fails, the loop stops and the text
     * holds the packages read so far plus the error.
     */
    protected CallerThrottle(final Context context, final int callerUid) {
        // cache some information about the calling app for debugging
        final PackageManager packageManager = context.getPackageManager();
        final String[] packagesForUid = packageManager.getPackagesForUid(callerUid);
        if ((packagesForUid == null) || (packagesForUid.length <= 0)) {
            callerInfo = "UNKNOWN APP! callerUid=" + callerUid;
        } else {
            final StringBuilder sb = new StringBuilder();
            try {
                for (int i = 0; i < packagesForUid.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }

                    // basic version stuff
                    sb.append(packagesForUid[i]);
                    // Flags 0 request only basic package info. NameNotFoundException leaves the
                    // catch below to end the loop for any remaining packages.
                    final PackageInfo packageInfo = packageManager.getPackageInfo(packagesForUid[i], 0);
                    sb.append(" - version code=").append(packageInfo.versionCode);
                    sb.append(" name=").append(packageInfo.versionName);
                }
            } catch (final PackageManager.NameNotFoundException e) {
                Logger.error(e, "ClientAppCallStats: failed to get info ");
                sb.append("Failed to get app info: ").append(e);
            }
            callerInfo = sb.toString();
        }
    }

    /**
     * Number of threads currently inside throttle(). The finally block decrements it, so every
     * exit path releases it, including the rejection below.
     */
    private int concurrentThreads;

    // guards concurrentThreads, separate from lock because lock is held while sleeping
    private final Object threadCountLock = new Object();

    /**
     * Registers a call from the app and delays it if the app exceeds the rate limit.
     *
     * @return the time of the call, or -1 if the canceled call was removed again
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected final/*millis*/long throttle(final CancellationSignal cancellationSignal) {
        // Stays -1 until this call's time is in recentCallTimes. The finally block uses now > 0 to
        // tell whether there is an entry to remove.
        long now = -1;
        try {
            // The third simultaneous caller is rejected with IllegalArgumentException instead of
            // being queued.
            final int threads;
            synchronized (threadCountLock) {
                threads = ++concurrentThreads;
            }
            // simple check, no need to allow request if it looks like so many calls come in at once
            if (threads > 2) {
                final String reason = "Called by " + threads + " threads at once not allowed by app "
                        + callerInfo;
                Logger.error("throttleCallerCheck: " + reason);
                throw new IllegalArgumentException(reason);
            }

            // order logs so we can see what happens
            if (throttling) {
                logThrottle("throttleCallerCheck: will probably be blocked by other thread doing throttling (ignore Long monitor contention warning message) "
                        + "mCallerInfo="
                        + callerInfo
                        + " mTotalCalls="
                        + totalCalls
                        + " mRecentCallTimes.size="
                        + recentCallTimes.size()
                        + " mConcurrentThreads="
                        + concurrentThreads);
            }

            // Checked before taking the lock, because the lock can be held for up to 5 seconds by
            // a sleeping caller.
            if (cancellationSignal != null) {
                cancellationSignal.throwIfCanceled();
            }

            // The sleep below happens while this lock is held. Every other call on this instance
            // therefore waits here until the delayed call finishes, which serialises throttled
            // calls.
            synchronized (lock) {
                if (cancellationSignal != null) {
                    cancellationSignal.throwIfCanceled();
                }
                totalCalls++;
                now = System.currentTimeMillis();
                recentCallTimes.add(now);
                Logger.verbose("throttleCallerCheck: now=" + now + " mCallerInfo=" + callerInfo + " mTotalCalls="
                        + totalCalls + " mRecentCallTimes.size=" + recentCallTimes.size()
                        + " mConcurrentThreads=" + concurrentThreads);

                // Pruning only runs once more than 5 times are stored, so up to 5 stale entries
                // can remain in the list.
                if (recentCallTimes.size() > 5) {
                    // calls within the last 5 seconds are counted
                    final long smallTimeAgo = now - 5000L;
                    long firstCallBeforeTimeAgo = 0;
                    int callsInBigTime = 0;
                    // Walks from newest to oldest. Removing index i going backwards leaves the
                    // lower indices still valid. When the loop ends, firstCallBeforeTimeAgo holds
                    // the oldest time still inside the window.
                    for (int i = recentCallTimes.size() - 1; i >= 0; i--) {
                        final long ms = recentCallTimes.get(i);
                        if (ms > smallTimeAgo) {
                            callsInBigTime++;
                            firstCallBeforeTimeAgo = ms;
                        } else {
                            // and cleanup, this list does not need to grow too long
                            recentCallTimes.remove(i);
                        }
                    }

                    // if max rate is hit, delay the request
                    if (callsInBigTime > 5) {

                        // Example: now=10000, window start 5000, six calls at 6000..10000. The
                        // oldest is 6000, so timeSinceFirstCall=4000 and sleepTime=1000, which
                        // delays until that oldest call leaves the window.
                        final/*millis*/long timeSinceFirstCall = (now - firstCallBeforeTimeAgo);
                        final/*millis*/long sleepTime = 5000L - timeSinceFirstCall;
                        if (sleepTime > 0) {
                            try {
                                throttling = true;

                                logThrottle("throttleCallerCheck: about to throttle calling app "
                                        + "sleepTime="
                                        + sleepTime
                                        + " TSFCBT="
                                        + timeSinceFirstCall
                                        + " FCBT="
                                        + firstCallBeforeTimeAgo
                                        + " SBTA="
                                        + smallTimeAgo
                                        + " callsInBigTime="
                                        + callsInBigTime
                                        + " now="
                                        + now
                                        + " mCallerInfo="
                                        + callerInfo
                                        + " mTotalCalls ="
                                        + totalCalls
                                        + " mRecentCallTimes.size="
                                        + recentCallTimes.size()
                                        + " mConcurrentThreads="
                                        + concurrentThreads);

                                // cancellation wakes up the sleeping thread
                                final Thread waiter = Thread.currentThread();
                                // Cancelling interrupts this thread so Thread.sleep ends early
                                // with InterruptedException. If the signal is already cancelled,
                                // CancellationSignal calls the listener at once.
                                if (cancellationSignal != null) {
                                    cancellationSignal
                                    .setOnCancelListener(new CancellationSignal.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            Logger.debug("throttleCallerCheck: onCancel: need to wake up sleeping thread="
                                                    + waiter);
                                            waiter.interrupt();
                                        }
                                    });
                                }

                                // Covers a cancel that arrived before the listener was registered.
                                if (cancellationSignal != null) {
                                    cancellationSignal.throwIfCanceled();
                                }

                                Thread.sleep(sleepTime);

                                if (cancellationSignal != null) {
                                    // Clears the listener so a later cancel does not interrupt
                                    // this thread after it has moved on.
                                    cancellationSignal.setOnCancelListener(null);
                                }
                            } catch (final InterruptedException e) {
                                Logger.error(e, "throttleCallerCheck: interrupted");
                            } finally {
                                throttling = false;
                                if (cancellationSignal != null) {
                                    cancellationSignal.setOnCancelListener(null);
                                    if (cancellationSignal.isCanceled()) {
                                        Thread.interrupted();
                                    }
                                }
                            }

                            // After an interrupted sleep this throws OperationCanceledException,
                            // and the finally block then takes this call's time back out of the
                            // list.
                            if (cancellationSignal != null) {
                                cancellationSignal.throwIfCanceled();
                            }

                            Logger.debug("throttleCallerCheck: done sleep, allowing callers query to be processed");

                            // the call time is returned as is, the finally block does not change it here
                            return now;
                        } else {
                            Logger.error("throttleCallerCheck: invalid sleepTime=" + sleepTime);
                        }
                    }
                }
            }
        } finally {
            synchronized (threadCountLock) {
                concurrentThreads--;
            }
            // if this request was canceled, and it did get in the list, make sure it goes out of the list
            if ((cancellationSignal != null) && cancellationSignal.isCanceled() && (now > 0)) {
                synchronized (lock) {
                    // now is a primitive long, so it is boxed and remove(Object) is used: this
                    // removes by value, not by index.
                    final boolean wasRemoved = recentCallTimes.remove(now);
                    Logger.debug("throttleCallerCheck: canceled, removed=" + wasRemoved + " now=" + now
                            + " mRecentCallTimes.size=" + recentCallTimes.size());
                    if (wasRemoved) {
                        // -1 tells the caller this call no longer counts toward the rate limit.
                        now = -1;
                    }
                }
            }
        }
        return now;
    }

    private long lastResetTime;
    private int callsSinceReset;

    /**
     * Logs a throttling message, lowering the log level when called often within a minute.
     */
    private final void logThrottle(final String msg) {

        // The first call has lastResetTime 0, so it always takes the error branch and starts a new
        // minute. Within a minute, calls 1 to 9 log at debug level and the 10th onward at verbose.
        // The count shown is the value before the increment.
        final long now = System.currentTimeMillis();

        // no matter what, build up log for debugging and reset when appropriate
        final long elapsed = now - lastResetTime;
        final String detailedMsg = msg + " (count=" + callsSinceReset + " since=" + elapsed + ")";

        // if more than sixty seconds elapsed since the last reset, reset the counter
        if (elapsed > 60000) {
            Logger.error(detailedMsg);
            lastResetTime = now;
            callsSinceReset = 0;
        } else {
            callsSinceReset++;
            if (callsSinceReset < 10) {
                Logger.debug(detailedMsg);
            } else {
                // if we get called within the same minute too many times, back off on the log noise
                Logger.verbose(detailedMsg);
            }
        }

    }
}
