package com.norvanor.injection;

import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;
import com.norvanor.chat.BbmdsModel;

final class AppModule2$5 implements ValueProvider {
    final AppModule2 val$appModule;
    final BbmdsModel val$bbmdsModel;

    AppModule2$5(AppModule2 appModule2, BbmdsModel bbmdsModel) {
        this.val$appModule = appModule2;
        this.val$bbmdsModel = bbmdsModel;
    }

    @Override
    public final Object get() {
        // Each get() asks the resolver again, using the asynchronous source where available.
        return this.val$bbmdsModel.presenceModel.getCountryCode(true);
    }
}
