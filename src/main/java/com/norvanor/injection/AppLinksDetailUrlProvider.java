/*
 * Supplies the app-links address ending in a slash, via NetworkModule.serverAddress. That keeps
 * the path /api/v1/app_links/ and swaps the scheme and host for the norvanor.server property when
 * it is set. AppLinksUrlProvider gives the same path without the trailing slash.
 */
package com.norvanor.injection;

public final class AppLinksDetailUrlProvider implements dagger.internal.Factory<String> {
    private final NetworkModule module;

    @Override
    public final String get() {
        return dagger.internal.Preconditions.checkNotNull(NetworkModule.serverAddress("https://service.example/api/v1/app_links/"), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppLinksDetailUrlProvider(NetworkModule networkModule) {
        assert networkModule != null;
        this.module = networkModule;
    }

    public static dagger.internal.Factory<String> create(NetworkModule networkModule) {
        return new AppLinksDetailUrlProvider(networkModule);
    }
}
