/*
 * Dagger factory for PageLoadState. Unlike the other factories here it calls an instance method,
 * so it must hold the module, and each get() builds a new state around the module's activity.
 */
package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterFactory implements Factory<PageLoadState> {
    private final AppModule module;

    @Override
    public final PageLoadState get() {
        return Preconditions.checkNotNull(this.module.createPageLoadState(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private PresenterFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<PageLoadState> create(AppModule module) {
        return new PresenterFactory(module);
    }
}
