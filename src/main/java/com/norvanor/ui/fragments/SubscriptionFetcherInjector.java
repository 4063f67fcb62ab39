/*
 * Dagger members injector that sets AppSubscriptionConfirmationFragment's
 * subscriptionsDetailFetcher from a provider; create wraps the provider, and each injectMembers
 * call takes one value from it with get().
 */
package com.norvanor.ui.fragments;

import com.norvanor.store.http.SubscriptionsDetailFetcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionFetcherInjector implements MembersInjector<AppSubscriptionConfirmationFragment> {
    private final Provider<SubscriptionsDetailFetcher> fetcherProvider;

    private SubscriptionFetcherInjector(Provider<SubscriptionsDetailFetcher> fetcherProvider) {
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
    }

    public static MembersInjector<AppSubscriptionConfirmationFragment> create(Provider<SubscriptionsDetailFetcher> fetcherProvider) {
        return new SubscriptionFetcherInjector(fetcherProvider);
    }

    @Override
    public final void injectMembers(AppSubscriptionConfirmationFragment instance) {
        // A null fragment fails with a NullPointerException before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.subscriptionsDetailFetcher = this.fetcherProvider.get();
    }
}
