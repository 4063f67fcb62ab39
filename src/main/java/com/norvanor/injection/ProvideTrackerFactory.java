/*
 * Dagger factory that builds a TrackerFactory by feeding the EventTracker from its provider into
 * the static AlaskakiModule.provideTrackerRegistry. Nothing is cached, so each get() call asks
 * both the provider and the provide method again.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for TrackerFactory, built by AlaskakiModule.provideTrackerRegistry from an
 * EventTracker.
 */
public final class ProvideTrackerFactory implements Factory<TrackerFactory> {
    private final AlaskakiModule module;
    private final Provider<EventTracker> trackersProvider;

    @Override
    public final TrackerFactory get() {
        // A null from provideTrackerRegistry becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(AlaskakiModule.provideTrackerRegistry(this.trackersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideTrackerFactory(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        // Both checks are asserts, so when assertions are disabled a null argument is stored
        // without any error.
        boolean nonNull;
        if (module == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.module = module;
        if (trackersProvider == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.trackersProvider = trackersProvider;
    }

    public static Factory<TrackerFactory> create(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        return new ProvideTrackerFactory(module, trackersProvider);
    }
}
