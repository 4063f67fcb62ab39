/*
 * Holds one FeaturedStickerItemView together with its listener, adapter position and bound entry;
 * itemPosition stays -1 until assigned, and featuredSticker throws if read before it is set.
 */
package com.norvanor.stickers.featured

import android.support.v7.widget.RecyclerView

class FeaturedStickerItemViewHolder(val mFeaturedStickerItemView: FeaturedStickerItemView,
                                    itemViewListener: FeaturedStickerItemView.FeaturedStickerItemListener
) : RecyclerView.ViewHolder(mFeaturedStickerItemView) {

    val itemListener: FeaturedStickerItemView.FeaturedStickerItemListener = itemViewListener
    var itemPosition = -1
    lateinit var featuredSticker: FeaturedSticker

}
