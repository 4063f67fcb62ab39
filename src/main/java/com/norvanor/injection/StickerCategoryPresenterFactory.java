/*
 * Assembles a StickerCategoryPresenter on each get() from two injected providers, the category
 * Store first and the category fetcher second, matching the presenter's constructor order. Each
 * call asks both providers again, so whether presenters share a Store or fetcher depends on how
 * those providers are scoped, not on this class.
 */
package com.norvanor.injection;

import com.norvanor.stickers.category.StickerCategoryFetcher;
import com.norvanor.stickers.category.StickerCategoryPresenter;
import com.norvanor.stickers.category.StickerCategoryModel;
import com.norvanor.stickers.category.StickerCategoryViewState;
import com.norvanor.ui.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StickerCategoryPresenterFactory implements Factory<StickerCategoryPresenter>
{
    private final Provider<StickerCategoryFetcher> fetcherProvider;
    private final Provider<Store<StickerCategoryModel, StickerCategoryViewState>> loaderProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerCategoryPresenter get() {
        // The Store from loaderProvider is cast to the raw Store type before it is passed on;
        // arguments are evaluated left to right, so the Store is obtained before the fetcher.
        return Preconditions.checkNotNull(new StickerCategoryPresenter((Store)this.loaderProvider.get(), this.fetcherProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerCategoryPresenterFactory(final NetworkModule networkModule, final Provider<Store<StickerCategoryModel, StickerCategoryViewState>> loaderProvider, final Provider<StickerCategoryFetcher> fetcherProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
    }
    
    public static Factory<StickerCategoryPresenter> create(final NetworkModule networkModule, final Provider<Store<StickerCategoryModel, StickerCategoryViewState>> loaderProvider, final Provider<StickerCategoryFetcher> fetcherProvider) {
        return new StickerCategoryPresenterFactory(networkModule, loaderProvider, fetcherProvider);
    }
}
