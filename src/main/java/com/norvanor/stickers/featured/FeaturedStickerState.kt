package com.norvanor.stickers.featured

import com.norvanor.ui.flux.Action

/**
 * These are dispatched as actions on the presenter's store; the fragment dispatches each Loading
 * state just before starting its matching fetch.
 */
sealed class FeaturedStickerState : Action {

    class Idle : FeaturedStickerState()

    class OpenCategory(val featuredSticker: FeaturedSticker) : FeaturedStickerState()

    class OpenStickerPack(val featuredSticker: FeaturedSticker) : FeaturedStickerState()

    class LoadingNewPacks : FeaturedStickerState()

    class LoadingCategories : FeaturedStickerState()

    class LoadingBanners : FeaturedStickerState()

    class CategoriesLoaded : FeaturedStickerState()

    class BannersLoaded : FeaturedStickerState()

    class ShowFeaturedStickers(listOfFeaturedSticker: List<FeaturedSticker>) : FeaturedStickerState() {
        val stickers = listOfFeaturedSticker
    }

}
