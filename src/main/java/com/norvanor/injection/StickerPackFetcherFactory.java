/*
 * Builds a StickerPackFetcher for injection from six providers: a RemoteConfig, the URL String, a
 * Gson converter factory, an HTTP client, an Executor and an EventTracker. create stores them with
 * the NetworkModule. Each get() asks every provider once, in constructor order, and passes the
 * values to a new StickerPackFetcher, so no fetcher is reused between calls. Unlike the other
 * fetcher factories here, this one adds configuration and event tracking to the network arguments.
 */
package com.norvanor.injection;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.store.http.StickerPackFetcher;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.converter.gson.GsonConverterFactory;

public final class StickerPackFetcherFactory implements Factory<StickerPackFetcher>
{
    private final Provider<Executor> executorProvider;
    private final Provider<okhttp3.OkHttpClient> clientProvider;
    private final Provider<GsonConverterFactory> gsonFactoryProvider;
    private final Provider<String> urlProvider;
    /**
     * Supplies the EventTracker, which get() passes as the fetcher's last argument.
     */
    private final Provider<EventTracker> cacheProvider;
    /**
     * Supplies the RemoteConfig, which get() passes as the fetcher's first argument.
     */
    private final Provider<RemoteConfig> databaseProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerPackFetcher get() {
        // RemoteConfig goes first and EventTracker last. The four network arguments in between
        // keep the same order as in the other fetchers: URL, Gson factory, okhttp3.OkHttpClient, executor.
        return Preconditions.checkNotNull(new StickerPackFetcher(this.databaseProvider.get(), this.urlProvider.get(), this.gsonFactoryProvider.get(), this.clientProvider.get(), this.executorProvider.get(), this.cacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    /**
     * The constructor and create take the providers in the same order that get() hands their
     * values to the fetcher, with the module ahead of them. Each one is checked only by assert,
     * which is skipped unless the JVM enables assertions.
     */
    private StickerPackFetcherFactory(final NetworkModule module, final Provider<RemoteConfig> databaseProvider, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider, final Provider<EventTracker> cacheProvider) {
        assert module != null;
        this.module = module;
        assert databaseProvider != null;
        this.databaseProvider = databaseProvider;
        assert urlProvider != null;
        this.urlProvider = urlProvider;
        assert gsonFactoryProvider != null;
        this.gsonFactoryProvider = gsonFactoryProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
    }
    
    public static Factory<StickerPackFetcher> create(final NetworkModule module, final Provider<RemoteConfig> databaseProvider, final Provider<String> urlProvider, final Provider<GsonConverterFactory> gsonFactoryProvider, final Provider<okhttp3.OkHttpClient> clientProvider, final Provider<Executor> executorProvider, final Provider<EventTracker> cacheProvider) {
        return new StickerPackFetcherFactory(module, databaseProvider, urlProvider, gsonFactoryProvider, clientProvider, executorProvider, cacheProvider);
    }
}
