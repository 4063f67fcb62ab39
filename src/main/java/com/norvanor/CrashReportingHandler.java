package com.norvanor;

import com.crashlytics.android.Crashlytics;
import com.norvanor.log.Logger;

/**
 * The process's handler for uncaught exceptions: logs the exception, reports it to crash reporting
 * and hands it on to the handler that was in place before, which ends the process.
 */
public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error(throwable, "Uncaught exception in thread " + thread.getName());
        Crashlytics.logException(throwable);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
