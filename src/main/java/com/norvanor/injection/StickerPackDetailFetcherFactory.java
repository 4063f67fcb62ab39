/*
 * Wires URL, Gson converter, HTTP client and executor providers into a StickerPackDetailFetcher
 * for injection. The only entry point is create, which stores the NetworkModule and the four
 * providers. Later, get() pulls one value from each provider, passes them to the fetcher's
 * constructor and returns the result through Preconditions.checkNotNull.
 */
package com.norvanor.injection;

import com.norvanor.store.http.StickerPackDetailFetcher;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a StickerPackDetailFetcher from URL, Gson converter, okhttp3.OkHttpClient and Executor providers. Each
 * get() yields a separate instance, since nothing is cached here.
 */
public final class StickerPackDetailFetcherFactory implements Factory<StickerPackDetailFetcher>
{
    /**
     * Supplies the Executor passed to the fetcher as its fourth and last argument.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    /**
     * Which String arrives here is decided by the graph that calls create; this class passes it
     * through without checking it.
     */
    private final Provider<String> urlProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerPackDetailFetcher get() {
        // Arguments follow the constructor's order: URL, Gson factory, okhttp3.OkHttpClient, executor. Every
        // provider is asked again on each call, left to right.
        return Preconditions.checkNotNull(new StickerPackDetailFetcher(this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    /**
     * Each assert only runs when the JVM has assertions enabled. Without them a null provider is
     * stored as is, and the failure shows up later as a NullPointerException when get() calls it.
     */
    private StickerPackDetailFetcherFactory(final NetworkModule module, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        assert module != null;
        this.module = module;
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
     * Takes module, URL, Gson factory, client and executor, the same order in which get() passes
     * the values on.
     */
    public static Factory<StickerPackDetailFetcher> create(final NetworkModule module, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider) {
        return new StickerPackDetailFetcherFactory(module, urlProvider, gsonFactoryProvider, clientProvider, executorProvider);
    }
}
