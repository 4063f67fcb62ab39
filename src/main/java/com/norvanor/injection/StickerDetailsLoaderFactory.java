/*
 * Creates a fresh Store for the sticker details screen on each get(). It is seeded with a newly
 * constructed StickerDetailsState, driven by a new StickerDetailsReducer, and given the Executor
 * the provider returns at that call, so Stores from separate calls share no state.
 */
package com.norvanor.injection;

import com.norvanor.stickers.detail.DetailViewState;
import com.norvanor.stickers.detail.StickerDetailsReducer;
import com.norvanor.stickers.detail.StickerDetailsState;
import com.norvanor.ui.flux.Store;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerDetailsLoaderFactory implements Factory<Store<StickerDetailsState, DetailViewState>>
{
    private final Provider<Executor> executorProvider;
    private final NetworkModule module;
    
    @Override
    public final Store<StickerDetailsState, DetailViewState> get() {
        // The initial state comes from the no-argument StickerDetailsState constructor, while the
        // category and pack Stores take theirs from a builder.
        return Preconditions.checkNotNull(new Store(new StickerDetailsState(), new StickerDetailsReducer(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerDetailsLoaderFactory(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    public static Factory<Store<StickerDetailsState, DetailViewState>> create(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        return new StickerDetailsLoaderFactory(networkModule, executorProvider);
    }
}
