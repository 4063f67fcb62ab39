/*
 * Fills four fields of a ServiceAdvanceWebViewActivity: account with a BbmdsModel, tracker with an
 * EventTracker, walletUi with a WalletUi and walletConfig with a DanaWalletConfig. create receives
 * the providers in the order account, tracker, wallet UI, wallet config, which is also the order
 * injectMembers writes them, while the fields are declared in a different order. Each injection
 * calls each provider once per non-null target.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ServiceAdvanceWebViewActivityMembersInjector implements MembersInjector<ServiceAdvanceWebViewActivity> {
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<DanaWalletConfig> walletProvider;
    private final Provider<EventTracker> trackerProvider;
    /**
     * Supplies the WalletUi written to the activity's walletUi field.
     */
    private final Provider<WalletUi> walletUserProvider;

    public static MembersInjector<ServiceAdvanceWebViewActivity> create(Provider<BbmdsModel> accountProvider, Provider<EventTracker> trackerProvider, Provider<WalletUi> walletUserProvider, Provider<DanaWalletConfig> walletProvider) {
        return new ServiceAdvanceWebViewActivityMembersInjector(accountProvider, trackerProvider, walletUserProvider, walletProvider);
    }

    private ServiceAdvanceWebViewActivityMembersInjector(Provider<BbmdsModel> accountProvider, Provider<EventTracker> trackerProvider, Provider<WalletUi> walletUserProvider, Provider<DanaWalletConfig> walletProvider) {
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert walletUserProvider != null;
        this.walletUserProvider = walletUserProvider;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
    }

    @Override
    public final void injectMembers(ServiceAdvanceWebViewActivity serviceAdvanceWebViewActivity) {
        // A null activity throws here, so none of the four providers is queried.
        if (serviceAdvanceWebViewActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        serviceAdvanceWebViewActivity.account = this.accountProvider.get();
        serviceAdvanceWebViewActivity.tracker = this.trackerProvider.get();
        serviceAdvanceWebViewActivity.walletUi = this.walletUserProvider.get();
        // walletConfig is the last write; an exception from an earlier get() leaves it and any
        // later fields unset.
        serviceAdvanceWebViewActivity.walletConfig = this.walletProvider.get();
    }
}
