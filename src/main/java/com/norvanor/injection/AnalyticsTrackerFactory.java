package com.norvanor.injection;

import com.norvanor.adapters.trackers.TrackerEnvironment;
import com.norvanor.adapters.trackers.TrackerSettings;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;

/**
 * Builds the tracker SettingsBuilder. configProvider supplies a BbmdsModel and userDataProvider
 * supplies a RemoteConfig.
 */
public final class AnalyticsTrackerFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;
    private final javax.inject.Provider<BbmdsModel> configProvider;
    private final javax.inject.Provider<RemoteConfig> userDataProvider;

    private AnalyticsTrackerFactory(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> userDataProvider) {
        // These checks run only when assertions are enabled.
        assert module != null;
        this.module = module;
        assert configProvider != null;
        this.configProvider = configProvider;
        assert userDataProvider != null;
        this.userDataProvider = userDataProvider;
    }

    @Override
    public final Object get() {
        // Providers are read on each call, and a new builder is made every time.
        AlaskakiModule appModule = module;
        BbmdsModel config = configProvider.get();
        RemoteConfig userData = userDataProvider.get();
        TrackerSettings.SettingsBuilder builder = new TrackerSettings.SettingsBuilder(appModule.app);
        // The environment name is fixed here, so test_environment is added only if "prod" maps to
        // a test environment.
        TrackerEnvironment environment = TrackerEnvironment.fromName("prod");
        if (environment.internal) {
            builder.staticProperties.put("test_environment", environment.value);
        }
        TrackerSettings.SettingsBuilder settings = builder.addDynamicProperty("country", new AppModuleCountryProvider(appModule, config))
                .addDynamicProperty("eco_id", new AlaskakiModule.EcoIdProvider(appModule))
                .addDynamicProperty("user_id", new AlaskakiModule.UserIdProvider(appModule))
                .addDynamicProperty("new_user", new AppModuleNewUserProvider(appModule));
        // The settings leave this factory with enabled set to false.
        settings.trackingEnabled = false;
        settings.enabledProvider = new AppModuleTrackingEnabledProvider(appModule, userData);
        return (TrackerSettings.SettingsBuilder) dagger.internal.Preconditions.checkNotNull(settings,
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<TrackerSettings.SettingsBuilder> create(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> userDataProvider) {
        return new AnalyticsTrackerFactory(module, configProvider, userDataProvider);
    }
}
