/*
 * Dagger factory returning the SharedPreferences produced by the static, argument-free
 * AlaskakiModule.provideSharedPreferences on every get() call.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for SharedPreferences, taken from the static AlaskakiModule.provideSharedPreferences.
 */
public final class ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AlaskakiModule module;

    @Override
    public final SharedPreferences get() {
        // A null from the provide method throws a NullPointerException with this message.
        return Preconditions.checkNotNull(AlaskakiModule.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideSharedPreferencesFactory(AlaskakiModule module) {
        // The null check is an assert and does nothing unless assertions are enabled.
        boolean nonNull;
        if (module == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.module = module;
    }

    public static Factory<SharedPreferences> create(AlaskakiModule module) {
        return new ProvideSharedPreferencesFactory(module);
    }
}
