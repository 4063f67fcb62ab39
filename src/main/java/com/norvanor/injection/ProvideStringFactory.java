/*
 * Dagger factory whose get() returns the String from the static
 * AlaskakiModule.provideStickerPacksDetailUrl, failing with a NullPointerException if that method
 * returns null.
 */
package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for a String, taken from AlaskakiModule.provideStickerPacksDetailUrl.
 */
public final class ProvideStringFactory implements Factory<String> {
    private final AlaskakiModule module;

    @Override
    public final String get() {
        return Preconditions.checkNotNull(AlaskakiModule.provideStickerPacksDetailUrl(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideStringFactory(AlaskakiModule module) {
        // The module argument is checked only by assert, which runs solely when assertions are
        // enabled.
        boolean nonNull;
        if (module == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.module = module;
    }

    public static Factory<String> create(AlaskakiModule module) {
        return new ProvideStringFactory(module);
    }
}
