package com.norvanor.injection;

import android.app.Application;

import com.norvanor.diagnostics.TimeInAppTracker;

/**
 * Follows the app's activities for the time-in-app tracker while started: start registers the
 * tracker's activity observer with the application, stop takes it off again.
 */
public final class LifecycleController {
    private final Application application;
    private final TimeInAppTracker timeInAppTracker;
    private Application.ActivityLifecycleCallbacks observer;

    public LifecycleController(Application application, TimeInAppTracker timeInAppTracker) {
        this.application = application;
        this.timeInAppTracker = timeInAppTracker;
    }

    /** A second start while started does nothing. */
    public final void start() {
        if (observer == null) {
            observer = timeInAppTracker.new ActivityLifecycleObserver();
            application.registerActivityLifecycleCallbacks(observer);
        }
    }

    public final void stop() {
        if (observer != null) {
            application.unregisterActivityLifecycleCallbacks(observer);
            observer = null;
        }
    }
}
