/*
 * Provides StickerPackSearchPresenter instances for injection. create records the NetworkModule
 * with providers for the search Store, the search fetcher and an io.reactivex.Scheduler. get()
 * then pulls one value from each, evaluated left to right as fetcher, Store, Scheduler, and passes
 * them to the presenter's constructor, with Preconditions.checkNotNull turning a null into a
 * NullPointerException.
 */
package com.norvanor.injection;

import com.norvanor.stickers.search.StickerPackSearchAction;
import com.norvanor.stickers.search.StickerPackSearchFetcher;
import com.norvanor.stickers.search.StickerPackSearchPresenter;
import com.norvanor.stickers.search.StickerPackSearchState;
import com.norvanor.ui.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a StickerPackSearchPresenter from a fetcher, a Store and a io.reactivex.Scheduler. Each get() returns a
 * new presenter bound to the providers' current values.
 */
public final class StickerPackSearchPresenterFactory implements Factory<StickerPackSearchPresenter>
{
    /**
     * Supplies the io.reactivex.Scheduler passed last to the presenter.
     */
    private final Provider<io.reactivex.Scheduler> schedulerProvider;
    private final Provider<StickerPackSearchFetcher> fetcherProvider;
    /**
     * The Store it returns is cast to the raw Store type in get() before being passed on.
     */
    private final Provider<Store<StickerPackSearchState, StickerPackSearchAction>> loaderProvider;
    private final NetworkModule module;
    
    @Override
    public final StickerPackSearchPresenter get() {
        // The order is fetcher, Store, then io.reactivex.Scheduler, the same as the details presenter and the
        // reverse of the category presenter's Store-first order.
        return Preconditions.checkNotNull(new StickerPackSearchPresenter(this.fetcherProvider.get(), (Store)this.loaderProvider.get(), this.schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    /**
     * Parameters arrive as module, Store, fetcher, Scheduler, which is not the order get() uses.
     * Each assignment targets the field of the same name, so any reordering here must keep those
     * pairs matched.
     */
    private StickerPackSearchPresenterFactory(final NetworkModule networkModule, final Provider<Store<StickerPackSearchState, StickerPackSearchAction>> loaderProvider, final Provider<StickerPackSearchFetcher> fetcherProvider, final Provider<io.reactivex.Scheduler> schedulerProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }
    
    public static Factory<StickerPackSearchPresenter> create(final NetworkModule networkModule, final Provider<Store<StickerPackSearchState, StickerPackSearchAction>> loaderProvider, final Provider<StickerPackSearchFetcher> fetcherProvider, final Provider<io.reactivex.Scheduler> schedulerProvider) {
        return new StickerPackSearchPresenterFactory(networkModule, loaderProvider, fetcherProvider, schedulerProvider);
    }
}
