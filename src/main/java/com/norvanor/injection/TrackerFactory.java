/*
 * Dagger factory for TrackerHolder: each get() takes an EventTracker from its provider and wraps
 * it through AppModule.createTrackerHelper, so every call returns a new holder.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerFactory implements Factory<TrackerHolder> {
    private final AppModule module;
    private final Provider<EventTracker> trackersProvider;

    @Override
    public final TrackerHolder get() {
        // A fresh EventTracker is requested on each call, so whether holders share one tracker
        // depends on how that binding is scoped.
        return Preconditions.checkNotNull(AppModule.createTrackerHelper(this.trackersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private TrackerFactory(AppModule module, Provider<EventTracker> trackersProvider) {
        assert module != null;
        this.module = module;
        assert trackersProvider != null;
        this.trackersProvider = trackersProvider;
    }

    public static Factory<TrackerHolder> create(AppModule module, Provider<EventTracker> trackersProvider) {
        return new TrackerFactory(module, trackersProvider);
    }
}
