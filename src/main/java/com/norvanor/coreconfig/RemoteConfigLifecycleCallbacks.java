/*
 * Drives RemoteConfig from activity lifecycle events. Each created activity triggers another
 * initialize call while config is not initialized. Once the main activity has resumed, every later
 * resume triggers a non-forced fetch.
 */
package com.norvanor.coreconfig;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norvanor.ui.activities.MainActivity;

final class RemoteConfigLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final RemoteConfig remoteConfig;

    RemoteConfigLifecycleCallbacks(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        if(!this.remoteConfig.initialized)
            this.remoteConfig.initialize(activity.getApplication());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Matches by simple class name only. The flag is never cleared here, so after the first
        // match the resume of any activity calls fetch.
        if(activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()))
            this.remoteConfig.mainActivityResumed = true;

        if(this.remoteConfig.mainActivityResumed) {
            RemoteConfig.getInstance().fetch(false);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
