package com.norvanor.injection;

import com.norvanor.stickers.search.StickerPackSearchFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a StickerPackSearchFetcher from a URL, a Gson converter and a okhttp3.OkHttpClient only. No executor is
 * passed, matching the details fetcher.
 */
public final class StickerPackSearchFetcherFactory implements Factory<StickerPackSearchFetcher>
{
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    private final Provider<String> urlProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerPackSearchFetcher get() {
        // A new fetcher is made per call. Providers are queried left to right in constructor
        // order: URL, Gson factory, okhttp3.OkHttpClient.
        return Preconditions.checkNotNull(new StickerPackSearchFetcher(this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerPackSearchFetcherFactory(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider) {
        assert networkModule != null;
        this.module = networkModule;
        // Assertions run only with -ea; otherwise a null provider is stored and get() throws
        // NullPointerException on first use.
        assert urlProvider != null;
        this.urlProvider = urlProvider;
        assert gsonFactoryProvider != null;
        this.gsonFactoryProvider = gsonFactoryProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }
    
    public static Factory<StickerPackSearchFetcher> create(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider) {
        return new StickerPackSearchFetcherFactory(networkModule, urlProvider, gsonFactoryProvider, clientProvider);
    }
}
