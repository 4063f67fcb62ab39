package com.norvanor.injection;

import com.norvanor.store.http.AppLinkDetailFetcher;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a new AppLinkDetailFetcher on every get(). Which String provider supplies the URL is
 * decided by the caller of create. Arguments are passed in constructor order: URL, converter
 * factory, client, executor.
 */
public final class AppLinkDetailFetcherFactory implements dagger.internal.Factory<AppLinkDetailFetcher> {
    private final NetworkModule module;

    private final javax.inject.Provider<String> baseUrl;

    private final javax.inject.Provider<GsonConverterFactory> gsonFactory;

    private final javax.inject.Provider<okhttp3.OkHttpClient> httpClient;

    private final javax.inject.Provider<Executor> executor;

    @Override
    public final AppLinkDetailFetcher get() {
        return dagger.internal.Preconditions.checkNotNull(new AppLinkDetailFetcher(this.baseUrl.get(), this.gsonFactory.get(), this.httpClient.get(), this.executor.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinkDetailFetcherFactory(NetworkModule networkModule, javax.inject.Provider<String> provider, javax.inject.Provider<GsonConverterFactory> provider2, javax.inject.Provider<okhttp3.OkHttpClient> provider3, javax.inject.Provider<Executor> provider4) {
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

    public static dagger.internal.Factory<AppLinkDetailFetcher> create(NetworkModule networkModule, javax.inject.Provider<String> provider, javax.inject.Provider<GsonConverterFactory> provider2, javax.inject.Provider<okhttp3.OkHttpClient> provider3, javax.inject.Provider<Executor> provider4) {
        return new AppLinkDetailFetcherFactory(networkModule, provider, provider2, provider3, provider4);
    }
}
