/*
 * Supplies the subscriptions endpoint address as a String for injection. Each get() passes a fixed
 * subscriptions URL to NetworkModule.serverAddress and returns the result through
 * Preconditions.checkNotNull; unlike the categories URL, this one ends in a slash.
 */
package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SubscriptionsUrlFactory implements Factory<String>
{
    private final NetworkModule module;
    
    @Override
    public final String get() {
        // The address is never null, so this check cannot throw.
        return Preconditions.checkNotNull(NetworkModule.serverAddress("https://stickers.example/api/v1/subscriptions/"), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private SubscriptionsUrlFactory(final NetworkModule module) {
        assert module != null;
        this.module = module;
    }
    
    public static Factory<String> create(final NetworkModule module) {
        return new SubscriptionsUrlFactory(module);
    }
}
