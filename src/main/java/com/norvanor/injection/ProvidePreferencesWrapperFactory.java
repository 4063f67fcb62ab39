/*
 * Dagger factory that wraps the default SharedPreferences of the module's app in a new
 * PreferenceStore on each get() call.
 */
package com.norvanor.injection;

import android.preference.PreferenceManager;

import com.norvanor.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePreferencesWrapperFactory implements Factory<PreferenceStore> {
    private final AlaskakiModule module;

    @Override
    public final PreferenceStore get() {
        // This factory reads the module instance's app field, so the stored module must be
        // non-null by the time get() runs.
        AlaskakiModule appModule = this.module;
        return Preconditions.checkNotNull(new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(appModule.app)), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvidePreferencesWrapperFactory(AlaskakiModule module) {
        // The assert guard is skipped unless assertions are enabled.
        boolean nonNull;
        if (module == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.module = module;
    }

    public static Factory<PreferenceStore> create(AlaskakiModule module) {
        return new ProvidePreferencesWrapperFactory(module);
    }
}
