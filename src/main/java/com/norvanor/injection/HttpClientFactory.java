package com.norvanor.injection;

/**
 * Each get() calls the static NetworkModule.createSslHttpClient with a fresh clientProvider value.
 * The module field is stored but never read.
 */
public final class HttpClientFactory implements dagger.internal.Factory<d.x> {
    private final NetworkModule module;

    private final javax.inject.Provider<d.u> clientProvider;

    @Override
    public final d.x get() {
        return (d.x) dagger.internal.Preconditions.checkNotNull(NetworkModule.createSslHttpClient(this.clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private HttpClientFactory(NetworkModule networkModule, javax.inject.Provider<d.u> provider) {
        assert networkModule != null;
        this.module = networkModule;
        assert provider != null;
        this.clientProvider = provider;
    }

    public static dagger.internal.Factory<d.x> create(NetworkModule networkModule, javax.inject.Provider<d.u> provider) {
        return new HttpClientFactory(networkModule, provider);
    }
}
