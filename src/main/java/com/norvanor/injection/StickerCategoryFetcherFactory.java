package com.norvanor.injection;

import com.norvanor.stickers.category.StickerCategoryFetcher;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a StickerCategoryFetcher from the URL, Gson converter, okhttp3.OkHttpClient and Executor providers.
 * Nothing is cached here, so each get() yields a separate instance.
 */
public final class StickerCategoryFetcherFactory implements Factory<StickerCategoryFetcher>
{
    private final Provider<Executor> executorProvider;
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    private final Provider<String> urlProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerCategoryFetcher get() {
        // Arguments follow the constructor's order: URL, Gson factory, okhttp3.OkHttpClient, executor. Each
        // provider is asked again on every call, left to right.
        return Preconditions.checkNotNull(new StickerCategoryFetcher(this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerCategoryFetcherFactory(final NetworkModule module, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        assert module != null;
        this.module = module;
        // Assertions run only with -ea. Without it, a null provider is stored here and get()
        // throws NullPointerException when it calls that provider.
        assert urlProvider != null;
        this.urlProvider = urlProvider;
        assert gsonFactoryProvider != null;
        this.gsonFactoryProvider = gsonFactoryProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    public static Factory<StickerCategoryFetcher> create(final NetworkModule module, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        return new StickerCategoryFetcherFactory(module, urlProvider, gsonFactoryProvider, clientProvider, executorProvider);
    }
}
