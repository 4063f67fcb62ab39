package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerSetFactory implements Factory<TrackerManager> {
    private final AppModule module;
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final TrackerManager get() {
        // The tracker is pulled before the manager is created, so a provider failure stops the
        // call before AppModule is reached.
        EventTracker eventTracker = (EventTracker) this.trackerProvider.get();
        TrackerManager trackerManager = AppModule.createTrackerManager(eventTracker);
        // A null manager from AppModule throws NullPointerException here with the @Provides
        // message.
        return (TrackerManager) Preconditions.checkNotNull(trackerManager, "Cannot return null from a non-@Nullable @Provides method");
    }

    private TrackerSetFactory(AppModule appModule, Provider<EventTracker> provider) {
        assert appModule != null;
        this.module = appModule;
        assert provider != null;
        this.trackerProvider = provider;
    }

    public static Factory<TrackerManager> create(AppModule appModule, Provider<EventTracker> provider) {
        return new TrackerSetFactory(appModule, provider);
    }
}
