/*
 * Actions of the featured sticker flux flow: progress and completion markers for loading, opening
 * a category or pack from a featured sticker, and the stickers to show. Being sealed, they allow
 * exhaustive when checks.
 */
package com.norvanor.stickers.featured

import com.norvanor.ui.flux.Action

sealed class FeaturedStickerAction : Action {

    class Idle : FeaturedStickerAction()

    class OpenCategory(val featuredSticker: FeaturedSticker) : FeaturedStickerAction()

    class OpenStickerPack(val featuredSticker: FeaturedSticker) : FeaturedStickerAction()

    class LoadingNewPacks : FeaturedStickerAction()

    class LoadingCategories : FeaturedStickerAction()

    class LoadingBanners : FeaturedStickerAction()

    class CategoriesLoaded : FeaturedStickerAction()

    class BannersLoaded : FeaturedStickerAction()

    class ShowFeaturedStickers(listOfFeaturedSticker: List<FeaturedSticker>) : FeaturedStickerAction() {
        /**
         * The only action that carries a list; the constructor argument is exposed under this
         * name.
         */
        val stickers = listOfFeaturedSticker
    }

}
