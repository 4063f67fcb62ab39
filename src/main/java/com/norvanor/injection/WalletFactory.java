package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.wallet.DanaWalletConfig;

/**
 * Builds a DanaWalletConfig from the module's context, a BbmdsModel and a RemoteConfig.
 */
public final class WalletFactory implements a.a.b_2 {
    private final AppModule2 module;
    private final javax.a.a_2<BbmdsModel> configProvider;
    private final javax.a.a_2<RemoteConfig> userDataProvider;

    private WalletFactory(AppModule2 module, javax.a.a_2<BbmdsModel> configProvider, javax.a.a_2<RemoteConfig> userDataProvider) {
        assert module != null;
        this.module = module;
        assert configProvider != null;
        this.configProvider = configProvider;
        assert userDataProvider != null;
        this.userDataProvider = userDataProvider;
    }

    @Override
    public final Object a() {
        AppModule2 appModule = module;
        BbmdsModel config = configProvider.a();
        RemoteConfig userData = userDataProvider.a();
        // Makes a new instance on every call, using provider values read at call time rather than
        // at construction.
        return (DanaWalletConfig) a.a.d_2.a(new DanaWalletConfig(appModule.context, config, userData), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<DanaWalletConfig> create(AppModule2 module, javax.a.a_2<BbmdsModel> configProvider, javax.a.a_2<RemoteConfig> userDataProvider) {
        return new WalletFactory(module, configProvider, userDataProvider);
    }
}
