package com.norvanor.stickers.featured

import b.b.e.g
import b.b.e.h
import b.b.s
import b.b.z
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.flux.State
import com.norvanor.ui.flux.Store
import java.lang.ref.WeakReference

class FeaturedStickerPresenter(private val fetcher: FeaturedStickerFetcher,
                               private val store: Store<FeaturedStickerState, FeaturedStickerAction>,
                               private val retrofitScheduler: z
) : Listener<State> {

    /**
     * Init blocks run in declaration order, so this runs before the fields below are set.
     * onChanged only reads view, which is null here, so an early callback renders nothing.
     */
    init {
        store.subscribe(this)
    }

    /**
     * A weak reference does not keep the fragment alive. Once it is collected, render calls are
     * skipped.
     */
    private var view: WeakReference<FeaturedStickerFragment>? = null

    /**
     * No-op defaults let every consumer call these unconditionally.
     */
    private var onSuccess: () -> Unit = {}
    private var onFailure: () -> Unit = {}

    override fun onChanged(state: State) {
        // Throws ClassCastException if the store emits any other State type.
        val featuredState = state as FeaturedStickerState
        view?.get()?.render(featuredState)
    }

    /**
     * All banners become one FeaturedSticker flagged isBanner, which the reducer keeps at the
     * front.
     */
    object BannersToStateMapper : h<FeaturedStickerFetcher.BannersResponse, FeaturedSticker> {
        override fun a(responseBanners: FeaturedStickerFetcher.BannersResponse): FeaturedSticker = FeaturedSticker(
                banners = responseBanners.banners,
                isBanner = true)
    }

    inner class BannersLoadedConsumer : g<FeaturedSticker> {
        override fun a(newFeaturedBanner: FeaturedSticker) {
            store.dispatch(FeaturedStickerAction.OpenStickerPack(newFeaturedBanner))
            onSuccess()
        }
    }

    inner class BannersErrorConsumer : g<Throwable> {
        override fun a(throwable: Throwable) {
            store.dispatch(FeaturedStickerAction.Idle())
            onFailure()
        }
    }

    /**
     * Emits each category on its own, so the next mapper converts one category at a time.
     */
    object CategoriesToIterableMapper : h<FeaturedStickerFetcher.CategoriesResponse, s<FeaturedStickerFetcher.Category>> {
        override fun a(response: FeaturedStickerFetcher.CategoriesResponse): s<FeaturedStickerFetcher.Category>
                = s.fromIterable(response.featured)
    }

    object CategoriesToStateMapper : h<FeaturedStickerFetcher.Category, FeaturedSticker> {
        override fun a(category: FeaturedStickerFetcher.Category): FeaturedSticker {
            return FeaturedSticker(
                    categorySlug = category.categorySlug,
                    name = category.name,
                    stickerPacks = category.stickerPacks
            )
        }
    }

    inner class CategoriesLoadedConsumer : g<List<FeaturedSticker>> {
        override fun a(listOfFeaturedSticker: List<FeaturedSticker>) {
            store.dispatch(FeaturedStickerAction.ShowFeaturedStickers(listOfFeaturedSticker))
            onSuccess()
        }
    }

    inner class CategoriesErrorConsumer : g<Throwable> {
        override fun a(throwable: Throwable) {
            store.dispatch(FeaturedStickerAction.CategoriesLoaded())
            onFailure()
        }
    }

    /**
     * The response carries no title, so the name is supplied when the mapper is built.
     */
    class NewStickerPackToStateMapper(private val name: String) : h<FeaturedStickerFetcher.StickerPacksResponse, FeaturedSticker> {
        override fun a(responseNewStickerPack: FeaturedStickerFetcher.StickerPacksResponse): FeaturedSticker
                = FeaturedSticker(
                stickerPacks = responseNewStickerPack.stickerPacks,
                isNewStickerPack = true,
                name = name)
    }

    inner class NewStickerLoadedConsumer : g<FeaturedSticker> {
        override fun a(newFeaturedSticker: FeaturedSticker) {
            // OpenCategory puts this entry right after a leading banner, or first if there is
            // none.
            store.dispatch(FeaturedStickerAction.OpenCategory(newFeaturedSticker))
            onSuccess()
        }
    }

    inner class NewStickerErrorConsumer : g<Throwable> {
        override fun a(throwable: Throwable) {
            store.dispatch(FeaturedStickerAction.BannersLoaded())
            onFailure()
        }
    }

}
