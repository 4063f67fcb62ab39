/*
 * Times how long the login screen stays in the foreground. Once these callbacks are registered
 * with an Application, resuming the login activity starts the TimeInLogin timer on the shared
 * event tracker and pausing it stops that timer. Every other lifecycle event is ignored.
 */
package com.norvanor.diagnostics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garrobex.ids.LoginActivity;
import com.norvanor.Alaskaki;

public final class ActivityLifecycleTracker {
    public Application application;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public final void onActivityStarted(Activity activity) {

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // The classes must match exactly, so a subclass of the login activity neither starts
            // nor stops the timer.
            if (LoginActivity.class.equals(activity.getClass())) {
                Alaskaki.getEventTracker().startActivityTimer(EventTracker.EventProperty.TimeInLogin);
                return;
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (LoginActivity.class.equals(activity.getClass())) {
                Alaskaki.getEventTracker().stopActivityTimer(EventTracker.EventProperty.TimeInLogin);
                return;
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public final void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Only stores the application; the callbacks are not registered here.
     */
    public ActivityLifecycleTracker(Application application) {
        this.application = application;
    }
}
