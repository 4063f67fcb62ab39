/*
 * Dagger members injector for ServicesFragment. It keeps one provider per dependency and checks
 * them with assertions when it is built through create. In injectMembers, the messages dependency
 * goes through MonitoredFragmentInjector, and the store loader, wallet config, wallet UI,
 * splat-state model and event tracker fields are each filled by one get() on their provider. Each
 * injectMembers call gets fresh values from the providers, so what is shared depends on how each
 * provider is scoped.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.store.ServicesAssetsLoader;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServicesFragment_MembersInjector implements MembersInjector {
    private final Provider<SafeValidator> messagesService;
    private final Provider<ServicesAssetsLoader> storeProvider;
    private final Provider<WalletUi> walletBalanceProvider;
    private final Provider<BbmdsModel> splatStateProvider;
    private final Provider<EventTracker> trackerProvider;
    private final Provider<DanaWalletConfig> walletProvider;

    @Override
    public final void injectMembers(Object x0) {
        ServicesFragment servicesFragment = (ServicesFragment) x0;
        // A null target throws NullPointerException before any provider is touched.
        if (servicesFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(servicesFragment, this.messagesService);
        servicesFragment.storeManager = this.storeProvider.get();
        servicesFragment.walletManager = this.walletProvider.get();
        servicesFragment.walletBalanceManager = this.walletBalanceProvider.get();
        servicesFragment.splatStateManager = this.splatStateProvider.get();
        servicesFragment.trackerClient = this.trackerProvider.get();
    }

    /**
     * The asserts run only when assertions are enabled on the runtime; otherwise null providers
     * are stored as given.
     */
    private ServicesFragment_MembersInjector(Provider<SafeValidator> messagesServiceProvider, Provider<ServicesAssetsLoader> storeProvider2, Provider<DanaWalletConfig> walletProvider2, Provider<WalletUi> walletBalanceProvider2, Provider<BbmdsModel> splatStateProvider2, Provider<EventTracker> trackerProvider2) {
        assert messagesServiceProvider != null;
        this.messagesService = messagesServiceProvider;
        assert storeProvider2 != null;
        this.storeProvider = storeProvider2;
        assert walletProvider2 != null;
        this.walletProvider = walletProvider2;
        assert walletBalanceProvider2 != null;
        this.walletBalanceProvider = walletBalanceProvider2;
        assert splatStateProvider2 != null;
        this.splatStateProvider = splatStateProvider2;
        assert trackerProvider2 != null;
        this.trackerProvider = trackerProvider2;
    }

    /**
     * The parameter order is messages, store, wallet config, wallet UI, splat model, tracker,
     * which differs from the field declaration order, so callers must follow this signature.
     */
    public static MembersInjector<ServicesFragment> create(Provider<SafeValidator> messagesServiceProvider, Provider<ServicesAssetsLoader> storeProvider2, Provider<DanaWalletConfig> walletProvider2, Provider<WalletUi> walletBalanceProvider2, Provider<BbmdsModel> splatStateProvider2, Provider<EventTracker> trackerProvider2) {
        return new ServicesFragment_MembersInjector(messagesServiceProvider, storeProvider2, walletProvider2, walletBalanceProvider2, splatStateProvider2, trackerProvider2);
    }
}
