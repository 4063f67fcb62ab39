/*
 * Handler base that holds its activity weakly and hands each message plus that activity to
 * dispatchMessage, dropping the message once the activity has been garbage collected; a finished
 * activity not yet collected still receives it.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ActivityMessageHandler extends Handler {
    private WeakReference<Activity> activityRef;

    public ActivityMessageHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // Delivers messages only while the activity is still alive.
    @Override
    public final void handleMessage(Message message) {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            dispatchMessage(message, activity);
        }
    }

    public abstract void dispatchMessage(Message message, Activity activity);
}
