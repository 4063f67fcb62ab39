/*
 * Dagger factory returning the EventTracker in the module's bbmTracker field, read on each get,
 * and throwing a NullPointerException when that field is null.
 */
package com.norvanor.wallet;

import com.norvanor.adapters.trackers.EventTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerServiceProvider implements Factory<EventTracker> {
    private final WalletModule module;

    @Override
    public final EventTracker get() {
        return Preconditions.checkNotNull(this.module.bbmTracker, "Cannot return null from a non-@Nullable @Provides method");
    }

    private TrackerServiceProvider(WalletModule walletModule) {
        // Only checked when assertions are enabled; otherwise a null module surfaces as an
        // exception on the first get.
        assert walletModule != null;
        this.module = walletModule;
    }

    public static Factory<EventTracker> create(WalletModule module) {
        return new TrackerServiceProvider(module);
    }
}
