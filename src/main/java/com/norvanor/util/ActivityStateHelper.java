package com.norvanor.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while its activity is in front: start from onResume, stop from onPause.
 */
public final class ActivityStateHelper {
    private final Activity activity;

    public ActivityStateHelper(Activity activity) {
        this.activity = activity;
    }

    public final void start() {
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void stop() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
