/*
 * Produces an AppLinkFetcher wired with a base address, Gson converter factory, OkHttp client and
 * Executor, each drawn from its own provider. create() is the only way in, as the constructor is
 * private. Every get() builds a fresh fetcher after resolving all four providers once. It mirrors
 * AppLinkDetailFetcherFactory; only the constructed class differs.
 */
package com.norvanor.injection;

import com.norvanor.store.http.AppLinkFetcher;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

public final class AppLinkFetcherFactory implements dagger.internal.Factory<AppLinkFetcher> {
    private final NetworkModule module;

    private final javax.inject.Provider<String> baseUrl;

    private final javax.inject.Provider<GsonConverterFactory> gsonFactory;

    private final javax.inject.Provider<okhttp3.OkHttpClient> httpClient;

    private final javax.inject.Provider<Executor> executor;

    @Override
    public final AppLinkFetcher get() {
        // Providers are resolved left to right, in the same order the fetcher's constructor takes
        // them.
        return dagger.internal.Preconditions.checkNotNull(new AppLinkFetcher(this.baseUrl.get(), this.gsonFactory.get(), this.httpClient.get(), this.executor.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinkFetcherFactory(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient, javax.inject.Provider<Executor> executor) {
        // Null checks here run only under -ea. Without it, a null provider surfaces as a
        // NullPointerException inside get().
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

    public static dagger.internal.Factory<AppLinkFetcher> create(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient, javax.inject.Provider<Executor> executor) {
        return new AppLinkFetcherFactory(networkModule, baseUrl, gsonFactory, httpClient, executor);
    }
}
