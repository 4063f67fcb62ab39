package com.norvanor.injection;

import com.norvanor.store.http.AppLinkFetcher;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a new AppLinkFetcher on every get(). Its argument order matches
 * AppLinkDetailFetcherFactory, so the two differ only in the class they construct and the URL
 * provider the caller binds.
 */
public final class AppLinkFetcherFactory implements dagger.internal.Factory<AppLinkFetcher> {
    private final NetworkModule module;

    private final javax.inject.Provider<String> baseUrl;

    private final javax.inject.Provider<GsonConverterFactory> gsonFactory;

    private final javax.inject.Provider<okhttp3.OkHttpClient> httpClient;

    private final javax.inject.Provider<Executor> executor;

    @Override
    public final AppLinkFetcher get() {
        return dagger.internal.Preconditions.checkNotNull(new AppLinkFetcher(this.baseUrl.get(), this.gsonFactory.get(), this.httpClient.get(), this.executor.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinkFetcherFactory(NetworkModule networkModule, javax.inject.Provider<String> provider, javax.inject.Provider<GsonConverterFactory> provider2, javax.inject.Provider<okhttp3.OkHttpClient> provider3, javax.inject.Provider<Executor> provider4) {
        assert networkModule != null;
        this.module = networkModule;
        assert provider != null;
        this.baseUrl = provider;
        assert provider2 != null;
        this.gsonFactory = provider2;
        assert provider3 != null;
        this.httpClient = provider3;
        assert provider4 != null;
        this.executor = provider4;
    }

    public static dagger.internal.Factory<AppLinkFetcher> create(NetworkModule networkModule, javax.inject.Provider<String> provider, javax.inject.Provider<GsonConverterFactory> provider2, javax.inject.Provider<okhttp3.OkHttpClient> provider3, javax.inject.Provider<Executor> provider4) {
        return new AppLinkFetcherFactory(networkModule, provider, provider2, provider3, provider4);
    }
}
