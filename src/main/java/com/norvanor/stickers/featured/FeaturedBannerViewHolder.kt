/*
 * Row holder for a FeaturedBannerItemView and its listener. category must be set before it is
 * read, and itemPosition starts at -1.
 */
package com.norvanor.stickers.featured

import android.support.v7.widget.RecyclerView

internal class FeaturedBannerViewHolder(
    val mFeaturedStickerItemView: FeaturedBannerItemView,
    val itemViewListener: FeaturedBannerItemView.BannerListener
) : RecyclerView.ViewHolder(mFeaturedStickerItemView) {
    lateinit var category: FeaturedSticker
    var itemPosition = -1
}
