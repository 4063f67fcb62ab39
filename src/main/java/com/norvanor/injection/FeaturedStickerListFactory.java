package com.norvanor.injection;

import com.norvanor.stickers.featured.FeaturedStickerReducer;
import com.norvanor.stickers.featured.FeaturedStickerState;
import com.norvanor.stickers.featured.FeaturedStickerState2;
import com.norvanor.ui.flux.Store;

import java.util.concurrent.Executor;

/**
 * Each get() builds a separate Store with a fresh FeaturedStickerState2 and a new
 * FeaturedStickerReducer. Two calls therefore yield independent state unless the caller's provider
 * reuses one instance.
 */
public final class FeaturedStickerListFactory implements dagger.internal.Factory<Store<FeaturedStickerState2, FeaturedStickerState>> {
    private final NetworkModule module;

    private final javax.inject.Provider<Executor> executor;

    @Override
    public final Store<FeaturedStickerState2, FeaturedStickerState> get() {
        Executor executor = this.executor.get();
        // The raw Store type makes this an unchecked cast to the generic return type.
        return (Store) dagger.internal.Preconditions.checkNotNull(new Store(new FeaturedStickerState2((byte) 0), new FeaturedStickerReducer(), executor), "Cannot return null from a non-@Nullable @Provides method");
    }

    private FeaturedStickerListFactory(NetworkModule networkModule, javax.inject.Provider<Executor> provider) {
        assert networkModule != null;
        this.module = networkModule;
        assert provider != null;
        this.executor = provider;
    }

    public static dagger.internal.Factory<Store<FeaturedStickerState2, FeaturedStickerState>> create(NetworkModule networkModule, javax.inject.Provider<Executor> provider) {
        return new FeaturedStickerListFactory(networkModule, provider);
    }
}
