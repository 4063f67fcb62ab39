/*
 * Builds a Store for the sticker category screen on each get(). It starts from the initial model
 * held by a fresh StickerCategoryModel builder, pairs it with a new StickerCategoryReducer, and
 * hands it the Executor the provider returns at that moment. Because nothing is cached, two get()
 * calls give two independent Stores with separate state.
 */
package com.norvanor.injection;

import com.norvanor.stickers.category.StickerCategoryModel;
import com.norvanor.stickers.category.StickerCategoryReducer;
import com.norvanor.stickers.category.StickerCategoryViewState;
import com.norvanor.ui.flux.Store;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerCategoryLoaderFactory implements Factory<Store<StickerCategoryModel, StickerCategoryViewState>>
{
    /**
     * Queried once per get(), so each Store uses the executor the provider returns when that Store
     * is built.
     */
    private final Provider<Executor> executorProvider;
    private final NetworkModule module;
    
    @Override
    public final Store<StickerCategoryModel, StickerCategoryViewState> get() {
        // The initial state is the builder's state field, read right after the builder is
        // constructed, with no build() call in between.
        return Preconditions.checkNotNull(new Store(new StickerCategoryModel.StickerCategoryModelBuilder().state, new StickerCategoryReducer(), this.executorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerCategoryLoaderFactory(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
    }
    
    public static Factory<Store<StickerCategoryModel, StickerCategoryViewState>> create(final NetworkModule networkModule, final Provider<Executor> executorProvider) {
        return new StickerCategoryLoaderFactory(networkModule, executorProvider);
    }
}
