/*
 * Connects featured-sticker loading to a flux store: mappers turn fetcher responses into
 * FeaturedSticker entries, and consumers dispatch the matching actions on success or error.
 * Constructing the presenter subscribes it to the store, and each state change is forwarded to the
 * fragment held in view. Banners, categories and new sticker packs each have their own mapper and
 * their own success and error consumers.
 */
package com.norvanor.stickers.featured

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.Scheduler
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.flux.State
import com.norvanor.ui.flux.Store
import java.lang.ref.WeakReference

class FeaturedStickerPresenter(val fetcher: FeaturedStickerFetcher,
                               val store: Store<FeaturedStickerState, FeaturedStickerAction>,
                               val retrofitScheduler: Scheduler
) : Listener<State> {

    init {
        // Registers during construction, so state changes reach onChanged without a separate
        // subscribe call.
        store.subscribe(this)
    }

    /**
     * Held weakly so the presenter does not keep the fragment alive; while it is null or cleared,
     * state changes are not shown.
     */
    var view: WeakReference<FeaturedStickerFragment>? = null

    /**
     * No-op by default; each consumer runs one of these after its dispatch.
     */
    private var onSuccess: () -> Unit = {}
    private var onFailure: () -> Unit = {}

    override fun onChanged(state: State) {
        // Throws ClassCastException if the store emits any other State type.
        val featuredState = state as FeaturedStickerState
        view?.get()?.onChanged(featuredState)
    }

    /**
     * Wraps the banner list in one entry flagged isBanner, which the reducer keeps at the head of
     * the list.
     */
    object BannersToStateMapper : Function<FeaturedStickerFetcher.BannersResponse, FeaturedSticker> {
        override fun apply(responseBanners: FeaturedStickerFetcher.BannersResponse): FeaturedSticker = FeaturedSticker(
                banners = responseBanners.banners,
                isBanner = true)
    }

    inner class BannersLoadedConsumer : Consumer<FeaturedSticker> {
        override fun accept(newFeaturedBanner: FeaturedSticker) {
            store.dispatch(FeaturedStickerAction.OpenStickerPack(newFeaturedBanner))
            onSuccess()
        }
    }

    inner class BannersErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // The reducer turns Idle into an Error banner loading state.
            store.dispatch(FeaturedStickerAction.Idle())
            onFailure()
        }
    }

    /**
     * Splits one response into an Observable that emits each featured category separately, so each
     * can be mapped on its own.
     */
    object CategoriesToIterableMapper : Function<FeaturedStickerFetcher.CategoriesResponse, Observable<FeaturedStickerFetcher.ResponseCategory>> {
        override fun apply(response: FeaturedStickerFetcher.CategoriesResponse): Observable<FeaturedStickerFetcher.ResponseCategory>
                = Observable.fromIterable(response.featured)
    }

    object CategoriesToStateMapper : Function<FeaturedStickerFetcher.ResponseCategory, FeaturedSticker> {
        override fun apply(category: FeaturedStickerFetcher.ResponseCategory): FeaturedSticker {
            return FeaturedSticker(
                    categorySlug = category.slug,
                    name = category.name,
                    stickerPacks = category.stickerPacks
            )
        }
    }

    /**
     * Receives the whole mapped list at once and dispatches it in a single action.
     */
    inner class CategoriesLoadedConsumer : Consumer<List<FeaturedSticker>> {
        override fun accept(listOfFeaturedSticker: List<FeaturedSticker>) {
            store.dispatch(FeaturedStickerAction.ShowFeaturedStickers(listOfFeaturedSticker))
            onSuccess()
        }
    }

    inner class CategoriesErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            store.dispatch(FeaturedStickerAction.CategoriesLoaded())
            onFailure()
        }
    }

    /**
     * The entry's title comes from the constructor argument, not from the response.
     */
    class NewStickerPackToStateMapper(private val name: String) : Function<FeaturedStickerFetcher.StickerPacksResponse, FeaturedSticker> {
        override fun apply(responseNewStickerPack: FeaturedStickerFetcher.StickerPacksResponse): FeaturedSticker
                = FeaturedSticker(
                stickerPacks = responseNewStickerPack.stickerPacks,
                isNewStickerPack = true,
                name = name)
    }

    /**
     * The reducer handles OpenCategory by inserting this entry after any leading banner and
     * setting the new-pack loading state to Loaded.
     */
    inner class NewStickerLoadedConsumer : Consumer<FeaturedSticker> {
        override fun accept(newFeaturedSticker: FeaturedSticker) {
            store.dispatch(FeaturedStickerAction.OpenCategory(newFeaturedSticker))
            onSuccess()
        }
    }

    inner class NewStickerErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            store.dispatch(FeaturedStickerAction.BannersLoaded())
            onFailure()
        }
    }

}
