/*
 * Dagger factory for EmptyTrackerTwo that calls the static AppModule.createBasicTracker on each
 * get and rejects a null result with a NullPointerException.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EmptyTrackerTwo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerListFactory implements Factory<EmptyTrackerTwo> {
    private final AppModule module;

    @Override
    public final EmptyTrackerTwo get() {
        EmptyTrackerTwo basicTracker = AppModule.createBasicTracker();
        return Preconditions.checkNotNull(basicTracker, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Private so instances come only from create; module must not be null.
     */
    private TrackerListFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<EmptyTrackerTwo> create(AppModule module) {
        return new TrackerListFactory(module);
    }
}
