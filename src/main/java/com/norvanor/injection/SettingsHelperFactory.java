/*
 * Dagger factory for PinShareHelper that builds the helper itself instead of calling an AppModule
 * method: on each get it takes a BbmdsModel from its Provider and pairs it with the module's
 * component field.
 */
package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.util.PinShareHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsHelperFactory implements Factory<PinShareHelper> {
    private final AppModule module;
    private final Provider<BbmdsModel> settingsProvider;

    @Override
    public final PinShareHelper get() {
        AppModule appModule = this.module;
        BbmdsModel bbmdsModel = this.settingsProvider.get();
        // A new helper is made per get; the component passed is read from the module at that
        // moment, not captured when the factory was created.
        PinShareHelper pinShareHelper = new PinShareHelper(appModule.component, bbmdsModel);
        return Preconditions.checkNotNull(pinShareHelper, "Cannot return null from a non-@Nullable @Provides method");
    }

    private SettingsHelperFactory(AppModule appModule, Provider<BbmdsModel> provider) {
        assert appModule != null;
        this.module = appModule;
        assert provider != null;
        this.settingsProvider = provider;
    }

    public static Factory<PinShareHelper> create(AppModule appModule, Provider<BbmdsModel> provider) {
        return new SettingsHelperFactory(appModule, provider);
    }
}
