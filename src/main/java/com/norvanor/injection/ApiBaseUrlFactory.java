package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the base API URL as a fixed string, unless the norvanor.server setting names another server.
 */
public final class ApiBaseUrlFactory implements Factory<String>
{
    private final NetworkModule module;
    
    @Override
    public final String get() {
        // The address is never null, so this check cannot throw.
        return Preconditions.checkNotNull(NetworkModule.serverAddress("https://stickers.example/api/v1/"), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private ApiBaseUrlFactory(final NetworkModule module) {
        assert module != null;
        this.module = module;
    }
    
    public static Factory<String> create(final NetworkModule module) {
        return new ApiBaseUrlFactory(module);
    }
}
