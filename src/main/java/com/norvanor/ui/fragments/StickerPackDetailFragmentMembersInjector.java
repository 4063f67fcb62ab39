/*
 * Dagger members injector for AppDetailsFragment. createInjector stores a subscriptions-detail
 * provider and an app-link-detail provider. injectMembers rejects null, then assigns their get()
 * results to the fragment's subscriptionsFetcher and appLinkFetcher fields.
 */
package com.norvanor.ui.fragments;

import com.norvanor.store.http.AppLinkDetailFetcher;
import com.norvanor.store.http.SubscriptionsDetailFetcher;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StickerPackDetailFragmentMembersInjector
implements MembersInjector<AppDetailsFragment> {
    private final Provider<SubscriptionsDetailFetcher> subscriptionsDetailFetcherProvider;
    private final Provider<AppLinkDetailFetcher> appLinkDetailFetcherProvider;

    private StickerPackDetailFragmentMembersInjector(Provider<SubscriptionsDetailFetcher> subscriptionsDetailFetcherProvider, Provider<AppLinkDetailFetcher> appLinkDetailFetcherProvider) {
        // These asserts check the providers only when Java assertions are enabled; otherwise a
        // null provider fails at injection time.
        assert (subscriptionsDetailFetcherProvider != null);
        this.subscriptionsDetailFetcherProvider = subscriptionsDetailFetcherProvider;
        assert (appLinkDetailFetcherProvider != null);
        this.appLinkDetailFetcherProvider = appLinkDetailFetcherProvider;
    }

    /**
     * The subscriptions-detail provider comes first and the app-link-detail provider second. Their
     * types differ, so swapped arguments do not compile.
     */
    public static MembersInjector<AppDetailsFragment> createInjector(Provider<SubscriptionsDetailFetcher> subscriptionsDetailFetcherProvider, Provider<AppLinkDetailFetcher> appLinkDetailFetcherProvider) {
        return new StickerPackDetailFragmentMembersInjector(subscriptionsDetailFetcherProvider, appLinkDetailFetcherProvider);
    }

    @Override
    public final void injectMembers(AppDetailsFragment appDetailsFragment) {
        if (appDetailsFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call fetches new values from the providers instead of keeping ones from an earlier
        // injection.
        appDetailsFragment.subscriptionsFetcher = this.subscriptionsDetailFetcherProvider.get();
        appDetailsFragment.appLinkFetcher = this.appLinkDetailFetcherProvider.get();
    }
}
