/*
 * Supplies a tracker setting that reports whether the setup config marks this as a new install,
 * read again on every get.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.TrackerSettings.ValueProvider;

final class AppModuleNewUserProvider implements ValueProvider {
    final AlaskakiModule appModule;

    AppModuleNewUserProvider(AlaskakiModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final Object get() {
        return Alaskaki.getSetupConfig().isNewInstall();
    }
}
