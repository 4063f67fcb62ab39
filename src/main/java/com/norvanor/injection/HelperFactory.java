/*
 * Dagger factory for Stopwatch that calls the static AppModule.createBackgroundHelper on each get;
 * no instance is cached here, and a null result is turned into a NullPointerException.
 */
package com.norvanor.injection;

import com.norvanor.util.Stopwatch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HelperFactory implements Factory<Stopwatch> {
    private final AppModule module;

    @Override
    public final Stopwatch get() {
        Stopwatch stopwatch = AppModule.createBackgroundHelper();
        return Preconditions.checkNotNull(stopwatch, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Private so instances come only from create.
     */
    private HelperFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Stopwatch> create(AppModule module) {
        return new HelperFactory(module);
    }
}
