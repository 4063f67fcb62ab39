/*
 * Drives setup from a host activity's lifecycle. When the activity is created, an
 * ObservableMonitor reads the active setup screen and, if it names an activity, starts it for a
 * result; it then marks the main UI ready. The monitor is stopped in onActivityStarted and started
 * again only in onActivityCreated or after a successful result. The waitingToOpen flag, saved and
 * restored through the post- and pre-create hooks, keeps a re-created activity from starting the
 * monitor while a setup screen is pending.
 */
package com.norvanor.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.ui.base.ActivityLifecycleAdapter;
import com.norvanor.util.ObservableValue;

/**
 * SetupActivityLifeCycleListener watches activity lifecycle events to launch the pending
 * setup activity.
 */
public final class SetupLifecycleListener extends ActivityLifecycleAdapter {

    /**
     * Request code for setup screens started by the monitor; onActivityResult acts only on this
     * code.
     */
    static private final int REQUEST_CODE_NEXT_ACTIVITY = 4093;
    /**
     * Shared with SetupLauncherActivity, which sets these results when it finishes.
     */
    static public final int RESULT_EXIT_ACTIVITY = 100;
    static public final int RESULT_SUCCESS = 202;

    private static final String SETUP_ACTIVITY_WAITING_TO_OPEN =
            "SetupActivityLifeCycleListenerWaitingToOpen";

    public static String checkSetupAction = "com.norvanor.check_if_setup_is_required";

    /**
     * True from the launch of a setup activity until its result arrives; while it is true,
     * onActivityCreated does not start the monitor.
     */
    private boolean waitingToOpen = false;

    private Activity activity;

    public SetupLifecycleListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set false on each create and true at the end of each monitor run, whether or not a setup
     * screen was launched. The splash condition waits for it.
     */
    private ObservableValue<Boolean> mainUiReady = new ObservableValue<>(false);

    final private ObservableMonitor setupMonitor = new ObservableMonitor() {
        @Override
        protected void evaluate() throws ObservableException {
            Alaskaki application = (Alaskaki) activity.getApplication();
            Logger.debug("SALCL monitor running");
            if (application.isSetupComplete()) {
                // The active screen's state picks the activity. For STATE_MAIN_UI the intent is
                // absent and nothing is launched.
                SetupScreenState nextState = Alaskaki.getInstance().getSetupState().getActiveScreen().state;
                com.google.common.base.Optional<Intent> intent = SetupLauncherActivity.getSetupIntent(activity, nextState);

                Logger.debug("SALCL shouldOpenSetupActivity");
                if (intent.isPresent()) {
                    Intent nextIntent = intent.get();
                    Logger.info("SALCL Triggering setup from SetupActivityLifeCycleListener",
                            getClass());
                    waitingToOpen = true;
                    activity.startActivityForResult(nextIntent, REQUEST_CODE_NEXT_ACTIVITY);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
            mainUiReady.setValue(true);
        }
    };

    @Override
    public void onActivityStarted(Activity activity) {
        this.setupMonitor.stop();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        this.mainUiReady.setValue(false);
        Logger.debug("SALCL onActivityResumed");
        if (!this.waitingToOpen) {
            Logger.debug("SALCL activating monitor");
            this.setupMonitor.start();
        }

        if (Alaskaki.getInstance().notificationSplashShown) {
            // This condition becomes true once the setup state exists, its active screen is
            // STATE_MAIN_UI and the monitor has run. At that moment it clears
            // notificationSplashShown.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    SetupManager setupState = Alaskaki.getInstance().getSetupState();
                    boolean isCondition;
                    if ((setupState != null)
                            && (setupState.activeScreenSource.get() != null)
                            && setupState.activeScreenSource.get().state.equals(SetupScreenState.STATE_MAIN_UI)
                            && mainUiReady.get()) {
                        Alaskaki.getInstance().notificationSplashShown = false;
                        isCondition = true;
                    } else {
                        isCondition = false;
                    }
                    return isCondition;
                }
            });
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityPreCreated(activity, savedInstanceState);

        Logger.debug("SALCL onRestoreInstanceState");
        // Restores the value saved by onActivityPostCreated, defaulting to false when the key is
        // absent.
        this.waitingToOpen = savedInstanceState.getBoolean(SETUP_ACTIVITY_WAITING_TO_OPEN, false);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle outState) {
        super.onActivityPostCreated(activity, outState);

        Logger.debug("SALCL onSaveInstanceState");
        outState.putBoolean(SETUP_ACTIVITY_WAITING_TO_OPEN, this.waitingToOpen);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Later monitor runs use the most recently paused activity to reach the application,
        // launch screens and set animations.
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug("SALCL onActivityResult");
        switch (requestCode) {
            case REQUEST_CODE_NEXT_ACTIVITY:
                Logger.debug("SALCL REQUEST_CODE_NEXT_ACTIVITY");
                waitingToOpen = false;
                // Any code but RESULT_SUCCESS, including a cancel, finishes the host activity
                // without animation. A success starts the monitor again to check for the next
                // screen.
                if (resultCode != RESULT_SUCCESS) {
                    Logger.debug("SALCL RESULT_SUCCESS");
                    Logger.info("Exiting activity, triggered by setup", getClass());
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    Logger.debug("SALCL failure case");
                    Logger.info("Returning to lifecycle listener from setup", getClass());
                    setupMonitor.start();
                }
                break;
        }
    }
}
