package com.norvanor.injection;

import com.norvanor.stickers.detail.DetailViewState;
import com.norvanor.stickers.detail.StickerDetailsFetcher;
import com.norvanor.stickers.detail.StickerDetailsPresenter;
import com.norvanor.stickers.detail.StickerDetailsState;
import com.norvanor.ui.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a StickerDetailsPresenter from a fetcher, a Store and a io.reactivex.Scheduler. Each get() returns a new
 * presenter rather than a shared one.
 */
public final class StickerDetailsPresenterFactory implements Factory<StickerDetailsPresenter>
{
    private final Provider<io.reactivex.Scheduler> schedulerProvider;
    private final Provider<StickerDetailsFetcher> fetcherProvider;
    private final Provider<Store<StickerDetailsState, DetailViewState>> loaderProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerDetailsPresenter get() {
        // The order here is fetcher, Store, then io.reactivex.Scheduler, which differs from the category
        // presenter's Store-first order. Swapping arguments would pass the wrong provider's value.
        return Preconditions.checkNotNull(new StickerDetailsPresenter(this.fetcherProvider.get(), (Store)this.loaderProvider.get(), this.schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private StickerDetailsPresenterFactory(final NetworkModule networkModule, final Provider<Store<StickerDetailsState, DetailViewState>> loaderProvider, final Provider<StickerDetailsFetcher> fetcherProvider, final Provider<io.reactivex.Scheduler> schedulerProvider) {
        assert networkModule != null;
        this.module = networkModule;
        // Assertions run only with -ea; without it, a null provider surfaces only as a
        // NullPointerException inside get().
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }
    
    public static Factory<StickerDetailsPresenter> create(final NetworkModule networkModule, final Provider<Store<StickerDetailsState, DetailViewState>> loaderProvider, final Provider<StickerDetailsFetcher> fetcherProvider, final Provider<io.reactivex.Scheduler> schedulerProvider) {
        return new StickerDetailsPresenterFactory(networkModule, loaderProvider, fetcherProvider, schedulerProvider);
    }
}
