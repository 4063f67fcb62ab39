/*
 * Dagger members injector for MeTabFragment. create passes five providers to the private
 * constructor. injectMembers first passes the fragment and the message store provider to
 * MonitoredFragmentInjector. It then takes one value from each of the other four providers for the
 * presenter, wallet auth launcher, wallet config and tracker hub fields. A null fragment throws
 * NullPointerException before any provider is used.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.presenter.MeTabPresenter;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeTabFragment_MembersInjector implements MembersInjector<MeTabFragment> {
    private final Provider<MeTabPresenter> uiHelperProvider;
    private final Provider<SafeValidator> messageStoreProvider;
    private final Provider<DanaWalletConfig> walletStateProvider;
    private final Provider<TrackerFactory> trackerProvider;
    private final Provider<WalletUi> walletProvider;

    @Override
    public final void injectMembers(MeTabFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(instance, this.messageStoreProvider);
        // Each get() asks its provider for a value at injection time. Whether the same object
        // comes back each time depends on the provider's binding.
        instance.presenter = this.uiHelperProvider.get();
        instance.walletAuthLauncher = this.walletProvider.get();
        instance.walletConfig = this.walletStateProvider.get();
        instance.trackerHub = this.trackerProvider.get();
    }

    private MeTabFragment_MembersInjector(Provider<SafeValidator> messageStoreProvider, Provider<MeTabPresenter> uiHelperProvider, Provider<WalletUi> walletProvider, Provider<DanaWalletConfig> walletStateProvider, Provider<TrackerFactory> trackerProvider) {
        // These checks run only with assertions enabled. Otherwise a null provider fails later,
        // with a NullPointerException in injectMembers.
        assert messageStoreProvider != null;
        this.messageStoreProvider = messageStoreProvider;
        assert uiHelperProvider != null;
        this.uiHelperProvider = uiHelperProvider;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
        assert walletStateProvider != null;
        this.walletStateProvider = walletStateProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Parameters go message store, presenter, wallet, wallet config, then tracker, which is not
     * the field order. Callers must pass them in this order.
     */
    public static MembersInjector<MeTabFragment> create(Provider<SafeValidator> messageStoreProvider, Provider<MeTabPresenter> uiHelperProvider, Provider<WalletUi> walletProvider, Provider<DanaWalletConfig> walletStateProvider, Provider<TrackerFactory> trackerProvider) {
        return new MeTabFragment_MembersInjector(messageStoreProvider, uiHelperProvider, walletProvider, walletStateProvider, trackerProvider);
    }
}
