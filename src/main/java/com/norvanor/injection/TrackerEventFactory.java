/*
 * Dagger factory for StickerPackTracker: each get resolves an EventTracker from its Provider and
 * passes it to the static AppModule.createTrackerAdapter, then throws a NullPointerException with
 * the quoted message if the adapter is null.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerPackTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerEventFactory implements Factory<StickerPackTracker> {
    private final AppModule module;
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final StickerPackTracker get() {
        // Fetched per get, so trackers share an EventTracker only if its binding returns the same
        // instance.
        EventTracker eventTracker = this.trackerProvider.get();
        StickerPackTracker stickerPackTracker = AppModule.createTrackerAdapter(eventTracker);
        return Preconditions.checkNotNull(stickerPackTracker, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Both arguments must be non-null.
     */
    private TrackerEventFactory(AppModule appModule, Provider<EventTracker> provider) {
        assert appModule != null;
        this.module = appModule;
        assert provider != null;
        this.trackerProvider = provider;
    }

    public static Factory<StickerPackTracker> create(AppModule appModule, Provider<EventTracker> provider) {
        return new TrackerEventFactory(appModule, provider);
    }
}
