/*
 * Produces a new Store for sticker pack search on each get(). It starts from a freshly constructed
 * StickerPackSearchState, reduces with a new StickerPackSearchReducer, and runs on the Executor
 * the provider returns at that call. This class neither caches nor shares any Store.
 */
package com.norvanor.injection;

import com.norvanor.stickers.search.StickerPackSearchAction;
import com.norvanor.stickers.search.StickerPackSearchReducer;
import com.norvanor.stickers.search.StickerPackSearchState;
import com.norvanor.ui.flux.Store;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerPackSearchLoaderFactory implements Factory<Store<StickerPackSearchState, StickerPackSearchAction>>
{
    private final Provider<Executor> executorProvider;
    private final NetworkModule module;
    
    @Override
    public final Store<StickerPackSearchState, StickerPackSearchAction> get() {
        // The Store is built as a raw type, so its search state and action type arguments come
        // from this method's declared return type rather than being inferred at the constructor
        // call.
        return Preconditions.checkNotNull(new Store(new StickerPackSearchState(), new StickerPackSearchReducer(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerPackSearchLoaderFactory(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    public static Factory<Store<StickerPackSearchState, StickerPackSearchAction>> create(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        return new StickerPackSearchLoaderFactory(networkModule, executorProvider);
    }
}
