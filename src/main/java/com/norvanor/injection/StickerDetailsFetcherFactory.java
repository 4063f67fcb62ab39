package com.norvanor.injection;

import com.norvanor.stickers.detail.StickerDetailsFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a StickerDetailsFetcher from only a URL, a Gson converter and a okhttp3.OkHttpClient. Unlike the category
 * fetcher, it takes no executor.
 */
public final class StickerDetailsFetcherFactory implements Factory<StickerDetailsFetcher>
{
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    private final Provider<String> urlProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerDetailsFetcher get() {
        // A new fetcher is made on each call. Providers are queried left to right in the
        // constructor's order: URL, Gson factory, okhttp3.OkHttpClient.
        return Preconditions.checkNotNull(new StickerDetailsFetcher(this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerDetailsFetcherFactory(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider) {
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
    
    public static Factory<StickerDetailsFetcher> create(final NetworkModule networkModule, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider) {
        return new StickerDetailsFetcherFactory(networkModule, urlProvider, gsonFactoryProvider, clientProvider);
    }
}
