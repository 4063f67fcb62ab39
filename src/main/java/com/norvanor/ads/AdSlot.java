/*
 * Holds one ad slot's weak activity reference, availability link, ready flag and renderer.
 */
package com.norvanor.ads;

import android.app.Activity;

import com.norvanor.async.ObservableMonitor;

import java.lang.ref.WeakReference;

public final class AdSlot {
    WeakReference<Activity> activityRef;
    public ChainLink link;
    public boolean ready;
    public ObservableMonitor renderer;
}
