package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.util.UiUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletConfig;
import com.norvanor.wallet.WalletUi;
import com.norvanor.wallet.WalletUiProvider;

import java.util.Locale;

/**
 * Builds the WalletUi from a DanaWalletConfig and an EventTracker.
 */
public final class WalletServiceFactory implements a.a.b_2 {
    private final AppModule2 module;
    private final javax.a.a_2<DanaWalletConfig> walletProvider;
    private final javax.a.a_2<EventTracker> trackerProvider;

    private WalletServiceFactory(AppModule2 module, javax.a.a_2<DanaWalletConfig> walletProvider, javax.a.a_2<EventTracker> trackerProvider) {
        assert module != null;
        this.module = module;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public final Object a() {
        AppModule2 appModule = module;
        DanaWalletConfig walletConfig = walletProvider.a();
        EventTracker tracker = trackerProvider.a();
        AppModule2.WalletListener listener = new AppModule2.WalletListener(appModule);
        // The default locale is read when this runs, so a later locale change does not reach a
        // WalletUi already built. Each call makes a new WalletConfig and listener.
        return (WalletUi) a.a.d_2.a(WalletUiProvider.create(appModule.context, tracker,
                new WalletConfig(UiUtils.forLocale(Locale.getDefault()), UiUtils.forContext(appModule.context),
                listener, walletConfig)), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<WalletUi> create(AppModule2 module, javax.a.a_2<DanaWalletConfig> walletProvider, javax.a.a_2<EventTracker> trackerProvider) {
        return new WalletServiceFactory(module, walletProvider, trackerProvider);
    }
}
