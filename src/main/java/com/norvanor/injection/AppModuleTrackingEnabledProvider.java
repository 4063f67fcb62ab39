/*
 * Gives the tracker settings a value saying whether tracking is enabled, read from the remote
 * config flag each time it is asked.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;
import com.norvanor.coreconfig.RemoteConfig;

final class AppModuleTrackingEnabledProvider implements ValueProvider {
    final AlaskakiModule appModule;
    final RemoteConfig remoteConfig;

    AppModuleTrackingEnabledProvider(AlaskakiModule appModule, RemoteConfig remoteConfig) {
        this.appModule = appModule;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so a change in the remote config shows at the next get.
        return this.remoteConfig.getBoolean("enable_plenty_tracking");
    }
}
