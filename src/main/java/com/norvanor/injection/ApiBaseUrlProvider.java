/*
 * Supplies the API base address as a String: get() passes the fixed address through
 * NetworkModule.serverAddress. When the norvanor.server property is set, that swaps the scheme and
 * host for the property value and keeps the /api/v1/ path.
 */
package com.norvanor.injection;

public final class ApiBaseUrlProvider implements dagger.internal.Factory<String> {
    private final NetworkModule module;

    @Override
    public final String get() {
        return dagger.internal.Preconditions.checkNotNull(NetworkModule.serverAddress("https://service.example/api/v1/"), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ApiBaseUrlProvider(NetworkModule networkModule) {
        assert networkModule != null;
        this.module = networkModule;
    }

    public static dagger.internal.Factory<String> create(NetworkModule networkModule) {
        return new ApiBaseUrlProvider(networkModule);
    }
}
