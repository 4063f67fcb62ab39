/*
 * Adds or removes an ActivityLifecycleCallbacks listener for activity lifecycle events.
 */
package com.norvanor.ui.base;

public interface LifecycleRegistry {
    void register(ActivityLifecycleCallbacks activityLifecycleCallbacks);

    void unregister(ActivityLifecycleCallbacks activityLifecycleCallbacks);
}
