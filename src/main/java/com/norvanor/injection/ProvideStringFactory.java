package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for a String, taken from AppModule2.provideStickerPacksDetailUrl.
 */
public final class ProvideStringFactory implements Factory<String> {
    private final AppModule2 module;

    @Override
    public final String get() {
        // A null result throws a NullPointerException with this message.
        return (String) Preconditions.checkNotNull(AppModule2.provideStickerPacksDetailUrl(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideStringFactory(AppModule2 module) {
        boolean z;
        if (module == null) {
            z = false;
        } else {
            z = true;
        }
        // Only checked when assertions are enabled.
        assert z;
        this.module = module;
    }

    public static Factory<String> create(AppModule2 module) {
        return new ProvideStringFactory(module);
    }
}
