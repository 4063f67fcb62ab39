/*
 * Supplies the flux Store that holds featured-sticker state. It is built from an initial
 * FeaturedStickerState, a FeaturedStickerReducer and an Executor taken from the injected provider,
 * and create() is the only entry point. FeaturedStickersFactory takes a provider of this same
 * Store type when it builds its presenter.
 */
package com.norvanor.injection;

import com.norvanor.stickers.featured.FeaturedStickerReducer;
import com.norvanor.stickers.featured.FeaturedStickerState;
import com.norvanor.stickers.featured.FeaturedStickerAction;
import com.norvanor.ui.flux.Store;

import java.util.concurrent.Executor;

/**
 * Each get() builds a separate Store with a fresh FeaturedStickerState and a new
 * FeaturedStickerReducer. Two calls therefore yield independent state unless the caller's provider
 * reuses one instance.
 */
public final class FeaturedStickerListFactory implements dagger.internal.Factory<Store<FeaturedStickerState, FeaturedStickerAction>> {
    private final NetworkModule module;

    /**
     * Holds the constructor's provider argument. It is read once per get(), so each Store gets
     * whatever Executor the provider hands out at that moment.
     */
    private final javax.inject.Provider<Executor> executor;

    @Override
    public final Store<FeaturedStickerState, FeaturedStickerAction> get() {
        Executor executor = this.executor.get();
        return dagger.internal.Preconditions.checkNotNull(new Store(new FeaturedStickerState(), new FeaturedStickerReducer(), executor), "Cannot return null from a non-@Nullable @Provides method");
    }

    private FeaturedStickerListFactory(NetworkModule networkModule, javax.inject.Provider<Executor> provider) {
        assert networkModule != null;
        this.module = networkModule;
        assert provider != null;
        this.executor = provider;
    }

    public static dagger.internal.Factory<Store<FeaturedStickerState, FeaturedStickerAction>> create(NetworkModule networkModule, javax.inject.Provider<Executor> provider) {
        return new FeaturedStickerListFactory(networkModule, provider);
    }
}
