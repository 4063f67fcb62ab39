/*
 * Dagger factory for EmptyTrackerOne that forwards each get to the static
 * AppModule.createSimpleTracker, with no caching of its own.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EmptyTrackerOne;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SimpleTrackerFactory implements Factory<EmptyTrackerOne> {
    private final AppModule module;

    @Override
    public final EmptyTrackerOne get() {
        EmptyTrackerOne simpleTracker = AppModule.createSimpleTracker();
        // checkNotNull throws NullPointerException with this message on null and otherwise returns
        // the same tracker.
        return (EmptyTrackerOne) Preconditions.checkNotNull(simpleTracker, "Cannot return null from a non-@Nullable @Provides method");
    }

    private SimpleTrackerFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<EmptyTrackerOne> create(AppModule module) {
        return new SimpleTrackerFactory(module);
    }
}
