package com.norvanor.injection;

import com.norvanor.adapters.trackers.BasicTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerListFactory implements Factory<BasicTracker> {
    private final AppModule module;

    @Override
    public final BasicTracker get() {
        // Every get() delegates to the static AppModule call; nothing is cached here.
        BasicTracker basicTracker = AppModule.createBasicTracker();
        // A null tracker fails with NullPointerException here.
        return (BasicTracker) Preconditions.checkNotNull(basicTracker, "Cannot return null from a non-@Nullable @Provides method");
    }

    private TrackerListFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<BasicTracker> create(AppModule module) {
        return new TrackerListFactory(module);
    }
}
