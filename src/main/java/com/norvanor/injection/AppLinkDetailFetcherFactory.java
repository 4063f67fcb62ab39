/*
 * Builds an AppLinkDetailFetcher from four injected providers: a base address, a Gson converter
 * factory, an OkHttp client and an Executor. Instances come only from create(), since the
 * constructor is private. Each get() resolves every provider once and constructs a new fetcher, so
 * whether fetchers share a client or executor depends on how those providers are scoped.
 */
package com.norvanor.injection;

import com.norvanor.store.http.AppLinkDetailFetcher;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

public final class AppLinkDetailFetcherFactory implements dagger.internal.Factory<AppLinkDetailFetcher> {
    private final NetworkModule module;

    private final javax.inject.Provider<String> baseUrl;

    private final javax.inject.Provider<GsonConverterFactory> gsonFactory;

    private final javax.inject.Provider<okhttp3.OkHttpClient> httpClient;

    private final javax.inject.Provider<Executor> executor;

    @Override
    public final AppLinkDetailFetcher get() {
        // Arguments follow the fetcher constructor's order: address, converter, client, executor.
        return dagger.internal.Preconditions.checkNotNull(new AppLinkDetailFetcher(this.baseUrl.get(), this.gsonFactory.get(), this.httpClient.get(), this.executor.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinkDetailFetcherFactory(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient, javax.inject.Provider<Executor> executor) {
        // These asserts act only when assertions are enabled. Otherwise a null provider is stored,
        // and get() throws NullPointerException on first use.
        assert networkModule != null;
        this.module = networkModule;
        assert baseUrl != null;
        this.baseUrl = baseUrl;
        assert gsonFactory != null;
        this.gsonFactory = gsonFactory;
        assert httpClient != null;
        this.httpClient = httpClient;
        assert executor != null;
        this.executor = executor;
    }

    public static dagger.internal.Factory<AppLinkDetailFetcher> create(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient, javax.inject.Provider<Executor> executor) {
        return new AppLinkDetailFetcherFactory(networkModule, baseUrl, gsonFactory, httpClient, executor);
    }
}
