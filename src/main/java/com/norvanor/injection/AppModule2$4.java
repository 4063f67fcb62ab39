package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;

final class AppModule2$4 implements ValueProvider {
    final AppModule2 val$appModule;

    AppModule2$4(AppModule2 appModule2) {
        this.val$appModule = appModule2;
    }

    @Override
    public final Object get() {
        // Reads the flag on each call rather than caching it.
        return Alaskaki.getDataModel().hasNewShopFront();
    }
}
