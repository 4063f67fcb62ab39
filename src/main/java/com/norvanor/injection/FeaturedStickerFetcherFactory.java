/*
 * Builds a FeaturedStickerFetcher from a base address, RemoteConfig, Gson converter factory and
 * OkHttp client, each taken from an injected provider. get() resolves the providers into locals
 * and then constructs a new fetcher per call. create() wraps the private constructor.
 */
package com.norvanor.injection;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.stickers.featured.FeaturedStickerFetcher;

import retrofit2.converter.gson.GsonConverterFactory;

public final class FeaturedStickerFetcherFactory implements dagger.internal.Factory<FeaturedStickerFetcher> {
    private final NetworkModule module;

    private final javax.inject.Provider<String> baseUrl;

    private final javax.inject.Provider<RemoteConfig> userManager;

    private final javax.inject.Provider<GsonConverterFactory> gsonFactory;

    private final javax.inject.Provider<okhttp3.OkHttpClient> httpClient;

    @Override
    public final FeaturedStickerFetcher get() {
        // Providers are resolved in field order (address, config, converter, client), while the
        // fetcher takes config first and address second. The locals keep the resolution order
        // independent of the argument order.
        String url = this.baseUrl.get();
        RemoteConfig config = this.userManager.get();
        GsonConverterFactory factory = this.gsonFactory.get();
        okhttp3.OkHttpClient client = this.httpClient.get();
        // A new fetcher is made on every call, so any sharing of the client or config comes from
        // how those providers are scoped.
        return dagger.internal.Preconditions.checkNotNull(new FeaturedStickerFetcher(config, url, factory, client), "Cannot return null from a non-@Nullable @Provides method");
    }

    private FeaturedStickerFetcherFactory(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<RemoteConfig> userManager, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient) {
        assert networkModule != null;
        this.module = networkModule;
        assert baseUrl != null;
        this.baseUrl = baseUrl;
        assert userManager != null;
        this.userManager = userManager;
        assert gsonFactory != null;
        this.gsonFactory = gsonFactory;
        assert httpClient != null;
        this.httpClient = httpClient;
    }

    public static dagger.internal.Factory<FeaturedStickerFetcher> create(NetworkModule networkModule, javax.inject.Provider<String> baseUrl, javax.inject.Provider<RemoteConfig> userManager, javax.inject.Provider<GsonConverterFactory> gsonFactory, javax.inject.Provider<okhttp3.OkHttpClient> httpClient) {
        return new FeaturedStickerFetcherFactory(networkModule, baseUrl, userManager, gsonFactory, httpClient);
    }
}
