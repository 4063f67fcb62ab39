/*
 * Dagger factory that yields a NetworkTestManager by passing the EventTracker from its provider to
 * the static AlaskakiModule.provideEventSender. Nothing is cached, so every get() call runs that
 * method again, and create() is the only way to build one because the constructor is private.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.diagnostics.NetworkTestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for NetworkTestManager, built by AlaskakiModule.provideEventSender from an
 * EventTracker.
 */
public final class ProvideAnalyticsFactory implements Factory<NetworkTestManager> {
    private final AlaskakiModule module;
    private final Provider<EventTracker> trackersProvider;

    @Override
    public final NetworkTestManager get() {
        // A null from the provide method becomes a NullPointerException carrying this message
        // instead of reaching the caller.
        return Preconditions.checkNotNull(AlaskakiModule.provideEventSender(this.trackersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideAnalyticsFactory(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        // Null checks use assert, so they run only when assertions are enabled.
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

    public static Factory<NetworkTestManager> create(AlaskakiModule module, Provider<EventTracker> trackersProvider) {
        return new ProvideAnalyticsFactory(module, trackersProvider);
    }
}
