/*
 * Creates a new Store for sticker packs on each get(). It is seeded with the state built by a
 * fresh StickerPackState builder, reduced by a new StickerPackReducer, and run on the Executor the
 * provider returns at that call, so separate calls give Stores with separate state.
 */
package com.norvanor.injection;

import com.norvanor.ui.action.StickerPackAction;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.reducer.StickerPackReducer;
import com.norvanor.ui.state.StickerPackState;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerPackLoaderFactory implements Factory<Store<StickerPackState, StickerPackAction>>
{
    private final Provider<Executor> executorProvider;
    private final NetworkModule module;
    
    @Override
    public final Store<StickerPackState, StickerPackAction> get() {
        // Here build() is called on the builder, whereas the category Store reads its builder's
        // state field without building.
        return Preconditions.checkNotNull(new Store(new StickerPackState.StickerPackBuilder().build(), new StickerPackReducer(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerPackLoaderFactory(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    public static Factory<Store<StickerPackState, StickerPackAction>> create(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        return new StickerPackLoaderFactory(networkModule, executorProvider);
    }
}
