/*
 * Feeds a RecyclerView from featuredStickers, one row per entry, and picks a banner row or a
 * sticker category row from each entry's isBanner flag. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on that flag, because binding casts the holder to the type picked
 * for that row. Both listeners must be set before the first row is created. markOwnedStickerPacks
 * sets each shown pack's animated flag from a set of owned IDs.
 */
package com.norvanor.stickers.featured

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.norvanor.store.dataobjects.WebStickerPack
import com.google.common.base.Preconditions

class FeaturedStickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Banner rows use type 0 and category rows use type 1; the two values only need to differ.
     */
    private val categoryViewType = 1
    private var bannerViewType = 0

    var listener: FeaturedStickerItemView.FeaturedStickerItemListener? = null
    var bannerListener: FeaturedBannerItemView.BannerListener? = null

    var featuredStickers: List<FeaturedSticker> = emptyList()

    /**
     * Packs are gathered from every entry, so a pack listed under several entries is set in each
     * of them. A pack is marked true only if its itemId is in the set, and every other pack is
     * reset to false, so an empty set clears all marks.
     */
    fun markOwnedStickerPacks(ownedStickerPackIds: Set<String>) {
        val stickerPacks = mutableListOf<WebStickerPack>()
        for (featuredSticker in featuredStickers) {
            stickerPacks.addAll(featuredSticker.stickerPacks)
        }
        for (stickerPack in stickerPacks) {
            stickerPack.isAnimatedState = ownedStickerPackIds.contains(stickerPack.itemId)
        }
    }


    override fun getItemCount(): Int {
        return featuredStickers.size
    }

    /**
     * Both listeners are force-unwrapped here, so a row created before its listener is assigned
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == bannerViewType) {
            val view = FeaturedBannerItemView(parent.context)
            FeaturedBannerViewHolder(view, bannerListener!!)
        } else {
            val view = FeaturedStickerItemView(parent.context)
            FeaturedStickerItemViewHolder(view, listener!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (featuredStickers[position].isBanner) bannerViewType else categoryViewType
    }


    /**
     * The cast holds only because getItemViewType chose the holder from the same isBanner flag.
     * The listener and data are set again on every bind, so a recycled holder shows the row now at
     * pos.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val featuredSticker = featuredStickers[pos]
        Preconditions.checkNotNull(featuredSticker)
        Preconditions.checkArgument(pos >= 0)
        if (featuredSticker.isBanner) {
            val featuredBannerHolder = holder as FeaturedBannerViewHolder
            featuredBannerHolder.itemPosition = pos
            featuredBannerHolder.category = featuredSticker
            featuredBannerHolder.mFeaturedStickerItemView.setListener(featuredBannerHolder.itemViewListener)
            featuredBannerHolder.mFeaturedStickerItemView.setFeaturedBanners(featuredSticker)
        } else {
            val featuredStickerItemViewHolder = holder as FeaturedStickerItemViewHolder
            featuredStickerItemViewHolder.itemPosition = pos
            featuredStickerItemViewHolder.featuredSticker = featuredSticker
            featuredStickerItemViewHolder.mFeaturedStickerItemView.setListener(featuredStickerItemViewHolder.itemListener)
            featuredStickerItemViewHolder.mFeaturedStickerItemView.setStickerCategory(featuredSticker)
        }
    }
}
