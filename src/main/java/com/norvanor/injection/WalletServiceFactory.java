package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.util.UiUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletConfig;
import com.norvanor.wallet.WalletUi;

import java.util.Locale;

/**
 * Builds the WalletUi from a DanaWalletConfig and an EventTracker.
 */
public final class WalletServiceFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;
    private final javax.inject.Provider<DanaWalletConfig> walletProvider;
    private final javax.inject.Provider<EventTracker> trackerProvider;

    private WalletServiceFactory(AlaskakiModule module, javax.inject.Provider<DanaWalletConfig> walletProvider, javax.inject.Provider<EventTracker> trackerProvider) {
        assert module != null;
        this.module = module;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public final Object get() {
        AlaskakiModule appModule = module;
        DanaWalletConfig walletConfig = walletProvider.get();
        EventTracker tracker = trackerProvider.get();
        AppModuleIdentityDelegate listener = new AppModuleIdentityDelegate(appModule);
        // The default locale is read when this runs, so a later locale change does not reach a
        // WalletUi already built. Each call makes a new WalletConfig and listener.
        return (WalletUi) dagger.internal.Preconditions.checkNotNull(com.norvanor.wallet.WalletFactory.create(appModule.app, tracker,
                new WalletConfig(UiUtils.forLocale(Locale.getDefault()), UiUtils.forContext(appModule.app),
                listener, walletConfig)), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<WalletUi> create(AlaskakiModule module, javax.inject.Provider<DanaWalletConfig> walletProvider, javax.inject.Provider<EventTracker> trackerProvider) {
        return new WalletServiceFactory(module, walletProvider, trackerProvider);
    }
}
