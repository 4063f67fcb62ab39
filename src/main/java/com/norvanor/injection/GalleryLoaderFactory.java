/*
 * Dagger factory for GalleryLoader: on every get() it asks its two providers for an Executor and a
 * GalleryState and hands both to AppModule.createGalleryLoader. A null result throws
 * NullPointerException.
 */
package com.norvanor.injection;

import com.norvanor.gallery.state.GalleryLoader;
import com.norvanor.gallery.state.GalleryState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class GalleryLoaderFactory implements Factory<GalleryLoader> {
    private final AppModule module;
    private final Provider<Executor> executorProvider;
    private final Provider<GalleryState> optionsProvider;

    @Override
    public final GalleryLoader get() {
        // Arguments are evaluated left to right, so the Executor is fetched before the
        // GalleryState; if the executor provider throws, no state is built.
        return Preconditions.checkNotNull(AppModule.createGalleryLoader(this.executorProvider.get(), this.optionsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GalleryLoaderFactory(AppModule module, Provider<Executor> executorProvider, Provider<GalleryState> optionsProvider) {
        assert module != null;
        this.module = module;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert optionsProvider != null;
        this.optionsProvider = optionsProvider;
    }

    /**
     * The constructor is private, so this is the only way to build the factory.
     */
    public static Factory<GalleryLoader> create(AppModule module, Provider<Executor> executorProvider, Provider<GalleryState> optionsProvider) {
        return new GalleryLoaderFactory(module, executorProvider, optionsProvider);
    }
}
