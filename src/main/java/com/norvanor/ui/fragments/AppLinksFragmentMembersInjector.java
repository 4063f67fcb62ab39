/*
 * Dagger members injector for AppLinksFragment. createInjector wraps the two providers.
 * injectMembers first rejects a null fragment, then fills its appLinkFetcher and
 * subscriptionsFetcher fields from those providers.
 */
package com.norvanor.ui.fragments;

import com.norvanor.store.http.AppLinkFetcher;
import com.norvanor.store.http.SubscriptionsFetcher;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppLinksFragmentMembersInjector
implements MembersInjector<AppLinksFragment> {
    private final Provider<AppLinkFetcher> appLinkFetcherProvider;
    private final Provider<SubscriptionsFetcher> subscriptionsFetcherProvider;

    private AppLinksFragmentMembersInjector(Provider<AppLinkFetcher> appLinkFetcherProvider, Provider<SubscriptionsFetcher> subscriptionsFetcherProvider) {
        // The null checks are assert statements, so they run only when Java assertions are
        // enabled.
        assert (appLinkFetcherProvider != null);
        this.appLinkFetcherProvider = appLinkFetcherProvider;
        assert (subscriptionsFetcherProvider != null);
        this.subscriptionsFetcherProvider = subscriptionsFetcherProvider;
    }

    public static MembersInjector<AppLinksFragment> createInjector(Provider<AppLinkFetcher> appLinkFetcherProvider, Provider<SubscriptionsFetcher> subscriptionsFetcherProvider) {
        return new AppLinksFragmentMembersInjector(appLinkFetcherProvider, subscriptionsFetcherProvider);
    }

    @Override
    public final void injectMembers(AppLinksFragment appLinksFragment) {
        if (appLinksFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order, and each injection calls get() again rather
        // than reusing an earlier value.
        appLinksFragment.appLinkFetcher = this.appLinkFetcherProvider.get();
        appLinksFragment.subscriptionsFetcher = this.subscriptionsFetcherProvider.get();
    }
}
