/*
 * Produces an OkHttp client by handing the injected Interceptor to
 * NetworkModule.createSslHttpClient. That method adds it as a network interceptor, tries to
 * install a TLS socket factory built from Alaskaki's trust managers, and wraps the builder in a
 * logging client. Each get() builds a new client.
 */
package com.norvanor.injection;

public final class HttpClientFactory implements dagger.internal.Factory<okhttp3.OkHttpClient> {
    private final NetworkModule module;

    private final javax.inject.Provider<okhttp3.Interceptor> clientProvider;

    @Override
    public final okhttp3.OkHttpClient get() {
        return (okhttp3.OkHttpClient) dagger.internal.Preconditions.checkNotNull(NetworkModule.createSslHttpClient(this.clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private HttpClientFactory(NetworkModule networkModule, javax.inject.Provider<okhttp3.Interceptor> provider) {
        assert networkModule != null;
        this.module = networkModule;
        assert provider != null;
        this.clientProvider = provider;
    }

    public static dagger.internal.Factory<okhttp3.OkHttpClient> create(NetworkModule networkModule, javax.inject.Provider<okhttp3.Interceptor> provider) {
        return new HttpClientFactory(networkModule, provider);
    }
}
