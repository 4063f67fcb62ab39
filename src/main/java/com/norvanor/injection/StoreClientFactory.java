/*
 * Dagger factory for ServicesAssetsLoader that gathers its inputs on each get: the content
 * timestamps cache, a subscriptions detail fetcher, an app link detail fetcher and a wallet config
 * from their Providers, plus the module's component field. The providers are asked in that order
 * and only then is a new loader built, so an exception from any provider leaves no loader made.
 * Each get makes a fresh loader; whether loaders share inputs depends on how each Provider is
 * bound.
 */
package com.norvanor.injection;

import com.norvanor.store.ServicesAssetsLoader;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.store.http.AppLinkDetailFetcher;
import com.norvanor.store.http.SubscriptionsDetailFetcher;
import com.norvanor.util.ObservableValue;
import com.norvanor.wallet.DanaWalletConfig;
import com.google.common.base.Optional;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StoreClientFactory implements Factory<ServicesAssetsLoader> {
    private final AppModule module;
    private final Provider<ObservableValue<Optional<ContentTimestamps>>> cacheProvider;
    private final Provider<SubscriptionsDetailFetcher> subscriptionsFetcherProvider;
    private final Provider<AppLinkDetailFetcher> appLinkFetcherProvider;
    private final Provider<DanaWalletConfig> walletProvider;

    @Override
    public final ServicesAssetsLoader get() {
        AppModule appModule = this.module;
        // The cast to the raw ObservableValue drops the Optional<ContentTimestamps> type argument
        // before the value reaches the loader's constructor.
        ObservableValue observableValue = (ObservableValue) this.cacheProvider.get();
        SubscriptionsDetailFetcher subscriptionsDetailFetcher = this.subscriptionsFetcherProvider.get();
        AppLinkDetailFetcher appLinkDetailFetcher = this.appLinkFetcherProvider.get();
        DanaWalletConfig danaWalletConfig = this.walletProvider.get();
        // The module's component fills both the second and third parameters; the order of the
        // remaining arguments must follow the constructor's.
        ServicesAssetsLoader servicesAssetsLoader = new ServicesAssetsLoader(observableValue, appModule.component, appModule.component, subscriptionsDetailFetcher, appLinkDetailFetcher, danaWalletConfig);
        return Preconditions.checkNotNull(servicesAssetsLoader, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * All five arguments must be non-null; the asserts check this only when assertions are
     * enabled.
     */
    private StoreClientFactory(AppModule appModule, Provider<ObservableValue<Optional<ContentTimestamps>>> cacheProvider, Provider<SubscriptionsDetailFetcher> subscriptionsFetcherProvider, Provider<AppLinkDetailFetcher> appLinkFetcherProvider, Provider<DanaWalletConfig> walletProvider) {
        assert appModule != null;
        this.module = appModule;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert subscriptionsFetcherProvider != null;
        this.subscriptionsFetcherProvider = subscriptionsFetcherProvider;
        assert appLinkFetcherProvider != null;
        this.appLinkFetcherProvider = appLinkFetcherProvider;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
    }

    public static Factory<ServicesAssetsLoader> create(AppModule appModule, Provider<ObservableValue<Optional<ContentTimestamps>>> cacheProvider, Provider<SubscriptionsDetailFetcher> subscriptionsFetcherProvider, Provider<AppLinkDetailFetcher> appLinkFetcherProvider, Provider<DanaWalletConfig> walletProvider) {
        return new StoreClientFactory(appModule, cacheProvider, subscriptionsFetcherProvider, appLinkFetcherProvider, walletProvider);
    }
}
