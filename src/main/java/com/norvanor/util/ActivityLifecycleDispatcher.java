/*
 * Fans each activity lifecycle event out to a list of registered listeners, so one object can be
 * handed to the lifecycle source while any number of components observe it. Each callback walks
 * the listener list from its last index to its first and catches each listener's exception,
 * logging it, so one failing listener does not stop the rest. After onActivityDestroyed has
 * dispatched, the listeners held in scopedListeners are unregistered and the scoped set is
 * emptied, which ties their registration to a single activity's life. All state lives in the two
 * public collections, with no locking of its own.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvanor.log.Logger;
import com.norvanor.ui.base.ActivityLifecycleCallbacks;
import com.norvanor.ui.base.LifecycleRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityLifecycleDispatcher
        implements ActivityLifecycleCallbacks, LifecycleRegistry
{
    /**
     * Registered listeners in registration order, with no duplicates as judged by equals. Dispatch
     * runs from the end, so the newest listener hears each event first.
     */
    public final ArrayList<ActivityLifecycleCallbacks> listeners;
    /**
     * Listeners to drop from listeners when the activity is destroyed, and only the keys of its
     * items map are read. A scoped listener still has to be added through register to receive any
     * events at all.
     */
    public WeakHashSet<ActivityLifecycleCallbacks> scopedListeners;

    public ActivityLifecycleDispatcher()
    {
        listeners = new ArrayList();
        scopedListeners = new WeakHashSet<ActivityLifecycleCallbacks>();
    }

    @Override
    public final void register(ActivityLifecycleCallbacks listener)
    {
        if (listener != null)
        {
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
                Logger.debug("addLifeCycleListener: mListeners.size=" + listeners.size());
            }
        }
        else
        {
            Logger.warn("addLifeCycleListener: ignoring null listener");
        }
    }

    @Override
    public final void unregister(ActivityLifecycleCallbacks listener)
    {
       // Removes the first entry equal to the listener. Removing one that is not present, or null,
       // leaves the list as is.
       listeners.remove(listener);
    }

    @Override
    public final void onActivityCreated(Activity activity)
    {
        // Walking backwards lets a listener unregister itself during its call without the next
        // listener being skipped. A listener added during dispatch lands past the start index and
        // only hears later events. Only Exception is caught, so an Error still propagates.
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityCreated(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityCreated: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityDestroyed(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityDestroyed: caught failure from listener", new Object[0]);
            }
        }
        // This runs after every listener has been told, so scoped listeners also receive this
        // destroy event before they are removed.
        Iterator<ActivityLifecycleCallbacks> iterator = scopedListeners.items.keySet().iterator();
        while (iterator.hasNext())
        {
            ActivityLifecycleCallbacks callback = iterator.next();
            // Null keys are skipped rather than passed to unregister.
            if (callback != null)
            {
                unregister(callback);
            }
        }
        // Emptying the set means a later destroy event does not try to unregister the same
        // listeners again. A scoped listener needed for another activity has to be placed in the
        // set again.
        scopedListeners.items.clear();
    }

    @Override
    public final void onActivityPreDestroyed(Activity activity)
    {
        // Unlike onActivityDestroyed, this event leaves scopedListeners untouched.
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityPreDestroyed(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityPreDestroyed: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityPaused(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityPaused: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityResult(activity, requestCode, resultCode, data);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityResult: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityResumed(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityResumed: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityStarted(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityStarted: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityStopped(activity);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityStopped: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityPreCreated(Activity activity, Bundle savedInstanceState)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityPreCreated(activity, savedInstanceState);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityPreCreated: caught failure from listener", new Object[0]);
            }
        }
    }

    @Override
    public final void onActivityPostCreated(Activity activity, Bundle outState)
    {
        for (int i = listeners.size() - 1; i >= 0; i -= 1)
        {
            try
            {
                listeners.get(i).onActivityPostCreated(activity, outState);
            }
            catch (Exception e)
            {
                Logger.error(e, "onActivityPostCreated: caught failure from listener", new Object[0]);
            }
        }
    }
}
