/*
 * Supplies the categories endpoint address as a String for injection: each get() passes a fixed
 * categories URL to NetworkModule.serverAddress and returns the result through
 * Preconditions.checkNotNull. Instances come only from create, since the constructor is private.
 */
package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CategoriesUrlFactory implements Factory<String>
{
    private final NetworkModule module;
    
    @Override
    public final String get() {
        // The address is never null, so this check cannot throw.
        return Preconditions.checkNotNull(NetworkModule.serverAddress("https://stickers.example/api/v1/categories"), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private CategoriesUrlFactory(final NetworkModule module) {
        assert module != null;
        this.module = module;
    }
    
    public static Factory<String> create(final NetworkModule module) {
        return new CategoriesUrlFactory(module);
    }
}
