package com.norvanor.injection;

import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;
import com.norvanor.chat.BbmdsModel;

final class AppModuleCountryProvider implements ValueProvider {
    final AlaskakiModule appModule;
    final BbmdsModel bbmdsModel;

    AppModuleCountryProvider(AlaskakiModule appModule, BbmdsModel bbmdsModel) {
        this.appModule = appModule;
        this.bbmdsModel = bbmdsModel;
    }

    @Override
    public final Object get() {
        // Each get() asks the resolver again, using the asynchronous source where available.
        return this.bbmdsModel.presenceModel.getCountryCode(true);
    }
}
