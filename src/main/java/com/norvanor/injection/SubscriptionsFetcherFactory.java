/*
 * Connects URL, Gson converter, HTTP client and executor providers to a SubscriptionsFetcher for
 * injection. A factory comes only from create, which keeps the NetworkModule and all four
 * providers. Each get() then reads one value from every provider, passes them to the fetcher's
 * constructor and returns the result through Preconditions.checkNotNull.
 */
package com.norvanor.injection;

import com.norvanor.store.http.SubscriptionsFetcher;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a SubscriptionsFetcher from URL, Gson converter, okhttp3.OkHttpClient and Executor providers. A separate
 * instance is created on each get().
 */
public final class SubscriptionsFetcherFactory implements Factory<SubscriptionsFetcher>
{
    /**
     * Supplies the Executor that get() passes to the fetcher last.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    /**
     * The String here reaches the fetcher unchanged; which address it holds is set by whatever
     * provider is given to create.
     */
    private final Provider<String> urlProvider;
    private final NetworkModule module;
    
    @Override
    public final SubscriptionsFetcher get() {
        // Arguments follow the constructor's order: URL, Gson factory, okhttp3.OkHttpClient, executor. Each
        // provider is queried anew per call, left to right.
        return Preconditions.checkNotNull(new SubscriptionsFetcher(this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    /**
     * Each provider is checked only by assert, so with assertions disabled a null is accepted here
     * and fails only when get() calls it.
     */
    private SubscriptionsFetcherFactory(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert urlProvider != null;
        this.urlProvider = urlProvider;
        assert gsonFactoryProvider != null;
        this.gsonFactoryProvider = gsonFactoryProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    /**
     * Parameter order is module, URL, Gson factory, client, executor, the same order get() uses
     * when building the fetcher.
     */
    public static Factory<SubscriptionsFetcher> create(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        return new SubscriptionsFetcherFactory(networkModule, urlProvider, gsonFactoryProvider, clientProvider, executorProvider);
    }
}
