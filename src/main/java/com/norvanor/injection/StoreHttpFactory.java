/*
 * Supplies an okhttp3 Interceptor: a RequestParamsInterceptor built from the BbmdsModel and the
 * Alaskaki application object. Its result type is the one HttpClientFactory feeds to
 * createSslHttpClient as a network interceptor.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.store.http.RequestParamsInterceptor;

public final class StoreHttpFactory implements dagger.internal.Factory<okhttp3.Interceptor> {
    private final NetworkModule module;

    private final javax.inject.Provider<BbmdsModel> storage;

    private final javax.inject.Provider<Alaskaki> application;

    @Override
    public final okhttp3.Interceptor get() {
        // A new interceptor is created per call. It receives the current BbmdsModel and Alaskaki
        // from the two providers, which decide whether those objects are shared.
        return (okhttp3.Interceptor) dagger.internal.Preconditions.checkNotNull(new RequestParamsInterceptor(this.storage.get(), this.application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private StoreHttpFactory(NetworkModule networkModule, javax.inject.Provider<BbmdsModel> storage, javax.inject.Provider<Alaskaki> application) {
        assert networkModule != null;
        this.module = networkModule;
        assert storage != null;
        this.storage = storage;
        assert application != null;
        this.application = application;
    }

    public static dagger.internal.Factory<okhttp3.Interceptor> create(NetworkModule networkModule, javax.inject.Provider<BbmdsModel> storage, javax.inject.Provider<Alaskaki> application) {
        return new StoreHttpFactory(networkModule, storage, application);
    }
}
