/*
 * Infers from activity callbacks when the app returns to the foreground, and then tells the data
 * model the window is Visible. The only state is the last pause or resume time, which
 * onActivityPaused and onActivityResumed both write; the other callbacks only log.
 */
package com.norvanor.bali.ui.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norvanor.Alaskaki;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.MainActivity;

/**
 * Application Lifecycle handler.
 */
public final class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts at 0, so the first resume sees a large positive gap and counts as a foreground
     * return.
     */
    private long lastPausedTimeMillis;

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle bundle) {
        Logger.logLifecycle("  onActivityCreated", activity.getClass());
        Logger.logGesture("onCreate", activity.getClass());
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        Logger.logGesture("onStart", activity.getClass());
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        Logger.logGesture("onResume", activity.getClass());

        long timeMillis = System.currentTimeMillis();
        // Pause at 10,000 ms and resume at 10,300 gives 300, within 500, so it is treated as a
        // switch between activities; resume at 12,000 gives 2,000 and counts as foreground. A gap
        // of zero or less also counts.
        long timeSinceLastPausedMillis = timeMillis - lastPausedTimeMillis;

        // true when the app comes back from the background
        if (timeSinceLastPausedMillis <= 0 || timeSinceLastPausedMillis > 500) {
            Logger.info("ApplicationLifecycleHandler: App went to foreground. onResume");

            if (activity instanceof MainActivity) {
                Alaskaki.getInstance().notificationSplashShown = true;
            }

            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.windowState(
                ApiClient.Requests.WindowState.State.Visible));

        }

        // Stored on resume as well, so a later resume without a pause in between is measured from
        // this one.
        this.lastPausedTimeMillis = timeMillis;

    }

    @Override
    public final void onActivityPaused(final Activity activity) {

        Logger.logGesture("onPause", activity.getClass());

        lastPausedTimeMillis = System.currentTimeMillis();

    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        Logger.logGesture("onStop", activity.getClass());
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {
        Logger.logGesture("onSaveInstanceState", activity.getClass());
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        Logger.logLifecycle("  onActivityDestroyed", activity.getClass());
        Logger.logGesture("onDestroy", activity.getClass());
    }
}
