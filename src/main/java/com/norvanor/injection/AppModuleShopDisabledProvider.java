package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;

final class AppModuleShopDisabledProvider implements ValueProvider {
    final AlaskakiModule appModule;

    AppModuleShopDisabledProvider(AlaskakiModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final Object get() {
        // Reads the flag on each call rather than caching it.
        return Alaskaki.getDataModel().isShopDisabled();
    }
}
