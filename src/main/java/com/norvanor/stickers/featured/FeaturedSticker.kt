/*
 * Holds one featured store row: either a banner row with its banners, or a named group of sticker
 * packs with a category slug.
 */
package com.norvanor.stickers.featured

import com.norvanor.store.dataobjects.WebStickerPack

data class FeaturedSticker(
    val stickerPacks: List<WebStickerPack> = emptyList<WebStickerPack>(),
    val categorySlug: String = "",
    val isNewStickerPack: Boolean = false,
    val isBanner: Boolean = false,
    val banners: List<Banner> = emptyList<Banner>(),
    val name: String = ""
)
