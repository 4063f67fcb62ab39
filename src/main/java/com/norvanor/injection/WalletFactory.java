package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.wallet.DanaWalletConfig;

/**
 * Builds a DanaWalletConfig from the module's context, a BbmdsModel and a RemoteConfig.
 */
public final class WalletFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;
    private final javax.inject.Provider<BbmdsModel> configProvider;
    private final javax.inject.Provider<RemoteConfig> userDataProvider;

    private WalletFactory(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> userDataProvider) {
        assert module != null;
        this.module = module;
        assert configProvider != null;
        this.configProvider = configProvider;
        assert userDataProvider != null;
        this.userDataProvider = userDataProvider;
    }

    @Override
    public final Object get() {
        AlaskakiModule appModule = module;
        BbmdsModel config = configProvider.get();
        RemoteConfig userData = userDataProvider.get();
        // Makes a new instance on every call, using provider values read at call time rather than
        // at construction.
        return (DanaWalletConfig) dagger.internal.Preconditions.checkNotNull(new DanaWalletConfig(appModule.app, config, userData), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<DanaWalletConfig> create(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> userDataProvider) {
        return new WalletFactory(module, configProvider, userDataProvider);
    }
}
