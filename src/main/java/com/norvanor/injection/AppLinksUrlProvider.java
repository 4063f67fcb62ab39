/*
 * Supplies the app-links address without a trailing slash. get() routes it through
 * NetworkModule.serverAddress, so only the scheme and host change when norvanor.server is set. The
 * slash-terminated variant comes from AppLinksDetailUrlProvider.
 */
package com.norvanor.injection;

public final class AppLinksUrlProvider implements dagger.internal.Factory<String> {
    private final NetworkModule module;

    @Override
    public final String get() {
        return dagger.internal.Preconditions.checkNotNull(NetworkModule.serverAddress("https://service.example/api/v1/app_links"), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinksUrlProvider(NetworkModule networkModule) {
        assert networkModule != null;
        this.module = networkModule;
    }

    public static dagger.internal.Factory<String> create(NetworkModule networkModule) {
        return new AppLinksUrlProvider(networkModule);
    }
}
