/*
 * Dagger factory for TrackerWrapper: each get pulls an EventTracker from its Provider, wraps it
 * with the static AppModule.createTrackerManager and null-checks the result before returning it.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerSetFactory implements Factory<TrackerWrapper> {
    private final AppModule module;
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final TrackerWrapper get() {
        // The EventTracker is requested anew on each get; this factory caches neither it nor the
        // wrapper.
        EventTracker eventTracker = this.trackerProvider.get();
        TrackerWrapper trackerManager = AppModule.createTrackerManager(eventTracker);
        return Preconditions.checkNotNull(trackerManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Both the module and the provider must be non-null; the asserts apply only with assertions
     * enabled.
     */
    private TrackerSetFactory(AppModule appModule, Provider<EventTracker> provider) {
        assert appModule != null;
        this.module = appModule;
        assert provider != null;
        this.trackerProvider = provider;
    }

    public static Factory<TrackerWrapper> create(AppModule appModule, Provider<EventTracker> provider) {
        return new TrackerSetFactory(appModule, provider);
    }
}
