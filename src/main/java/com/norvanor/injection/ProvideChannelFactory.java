/*
 * Dagger factory yielding a TimeInAppTracker: each get() pulls an EventTracker from its provider
 * and hands it to the static AlaskakiModule.provideEventQueue, keeping no instance of its own
 * between calls.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.diagnostics.TimeInAppTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for TimeInAppTracker, built by AlaskakiModule.provideEventQueue from an EventTracker.
 */
public final class ProvideChannelFactory implements Factory<TimeInAppTracker> {
    private final AlaskakiModule module;
    private final Provider<EventTracker> trackersProvider;

    @Override
    public final TimeInAppTracker get() {
        // Checks the provide method's result; a null throws a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(AlaskakiModule.provideEventQueue(this.trackersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideChannelFactory(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        // Both arguments are checked only by assert, which is skipped unless assertions are
        // enabled, so a null provider would first fail inside get().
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

    public static Factory<TimeInAppTracker> create(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        return new ProvideChannelFactory(module, trackersProvider);
    }
}
