package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;

final class AppModule2$2 implements ValueProvider {
    final AppModule2 val$appModule;

    AppModule2$2(AppModule2 appModule2) {
        this.val$appModule = appModule2;
    }

    @Override
    public final Object get() {
        // Read on each call, so the current setup config value is returned.
        return Alaskaki.getSetupConfig().isNewInstall();
    }
}
