/*
 * Implements every ActivityLifecycleCallbacks method with an empty body, so a subclass overrides
 * only the events it handles and the rest do nothing. Adding a method to the interface needs a
 * matching empty method here, or else every subclass must implement it.
 */
package com.norvanor.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLifecycleAdapter implements ActivityLifecycleCallbacks {
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Unlike the pre- and post-creation hooks above, this event carries no Bundle.
     */
    public void onActivityCreated(Activity activity) {
    }

    public void onActivityPreDestroyed(Activity activity) {
    }
}
