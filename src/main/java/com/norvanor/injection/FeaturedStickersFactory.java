/*
 * Assembles a FeaturedStickerPresenter from three providers: a flux Store of featured-sticker
 * state, a FeaturedStickerFetcher and an RxJava Scheduler. Each get() resolves the store, fetcher
 * and scheduler once, in that order, and hands them to a new presenter. Because
 * FeaturedStickerListFactory makes a new Store per call, a presenter built over such an unscoped
 * provider owns its state alone.
 */
package com.norvanor.injection;

import com.norvanor.stickers.featured.FeaturedStickerFetcher;
import com.norvanor.stickers.featured.FeaturedStickerPresenter;
import com.norvanor.stickers.featured.FeaturedStickerState;
import com.norvanor.stickers.featured.FeaturedStickerAction;
import com.norvanor.ui.flux.Store;

public final class FeaturedStickersFactory implements dagger.internal.Factory<FeaturedStickerPresenter> {
    private final NetworkModule module;

    private final javax.inject.Provider<Store<FeaturedStickerState, FeaturedStickerAction>> stickerListProvider;

    private final javax.inject.Provider<FeaturedStickerFetcher> fetcherProvider;

    /**
     * Its type matches what RxSchedulerFactory provides, which is Schedulers.io().
     */
    private final javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider;

    @Override
    public final FeaturedStickerPresenter get() {
        Store<FeaturedStickerState, FeaturedStickerAction> store = this.stickerListProvider.get();
        FeaturedStickerFetcher fetcher = this.fetcherProvider.get();
        io.reactivex.Scheduler scheduler = this.schedulerProvider.get();
        // The presenter takes the fetcher first and the store second, the reverse of the
        // resolution order above; the scheduler stays last.
        return dagger.internal.Preconditions.checkNotNull(new FeaturedStickerPresenter(fetcher, store, scheduler), "Cannot return null from a non-@Nullable @Provides method");
    }

    private FeaturedStickersFactory(NetworkModule networkModule, javax.inject.Provider<Store<FeaturedStickerState, FeaturedStickerAction>> stickerListProvider, javax.inject.Provider<FeaturedStickerFetcher> fetcherProvider, javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider) {
        assert networkModule != null;
        this.module = networkModule;
        assert stickerListProvider != null;
        this.stickerListProvider = stickerListProvider;
        assert fetcherProvider != null;
        this.fetcherProvider = fetcherProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }

    public static dagger.internal.Factory<FeaturedStickerPresenter> create(NetworkModule networkModule, javax.inject.Provider<Store<FeaturedStickerState, FeaturedStickerAction>> stickerListProvider, javax.inject.Provider<FeaturedStickerFetcher> fetcherProvider, javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider) {
        return new FeaturedStickersFactory(networkModule, stickerListProvider, fetcherProvider, schedulerProvider);
    }
}
