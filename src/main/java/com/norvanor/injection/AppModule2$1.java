package com.norvanor.injection;

import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;
import com.norvanor.coreconfig.RemoteConfig;

final class AppModule2$1 implements ValueProvider {
    final AppModule2 val$appModule;
    final RemoteConfig val$remoteConfig;

    AppModule2$1(AppModule2 appModule2, RemoteConfig remoteConfig) {
        this.val$appModule = appModule2;
        this.val$remoteConfig = remoteConfig;
    }

    @Override
    public final Object get() {
        // Read from remote config on every get(), so a changed flag takes effect without
        // rebuilding this provider.
        return this.val$remoteConfig.getBoolean("enable_plenty_tracking");
    }
}
