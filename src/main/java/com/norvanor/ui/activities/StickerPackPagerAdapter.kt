/*
 * Maps pager positions to sticker store fragments and tab titles. A remote config flag, read once
 * when the companion is first used, decides whether a featured tab comes first. When it is on, the
 * layout is featured 0, new 1, free 2, category 3 with four tabs. When it is off, featured is -1,
 * which a pager position never matches, and the others move down one, giving three tabs. getItem
 * and getPageTitle must use the same position constants.
 */
package com.norvanor.ui.activities

import android.content.res.Resources
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.stickers.StickerPageListener
import com.norvanor.stickers.category.StickerCategoryListFragment
import com.norvanor.stickers.featured.FeaturedStickerFragment
import com.norvanor.ui.fragments.StickerPackListFragment

class StickerPackPagerAdapter(
        private val mResources: Resources,
        fm: FragmentManager,
        private val mUpdateAfterPurchase: Boolean
) : FragmentStatePagerAdapter(fm) {

    /**
     * Handed to the featured fragment when getItem creates it; it must be set before that fragment
     * is built.
     */
    var moveListener: StickerPageListener? = null

    companion object {
        /**
         * Read once for the life of the process; `!!` throws if no app instance exists yet.
         */
        private val featuredPacksEnabled: Boolean = Alaskaki.getInstance()!!.appComponent.config
                .getBoolean("enable_featured_sticker_packs")

        // Tab positions shift by one when the featured tab is shown first
        private val pageCount = if (featuredPacksEnabled) 4 else 3
        private val featuredPosition = if (featuredPacksEnabled) 0 else -1
        val newStickersPosition = if (featuredPacksEnabled) 1 else 0
        private val freeStickersPosition = if (featuredPacksEnabled) 2 else 1
        private val categoryPosition = if (!featuredPacksEnabled) 2 else 3
    }

    override fun getItem(i: Int): Fragment {
        return when (i) {
            // The two collection tabs differ only in the collection name they pass.
            newStickersPosition -> StickerPackListFragment.newCollectionInstance(
                    "stickerpacks", mUpdateAfterPurchase)
            freeStickersPosition -> StickerPackListFragment.newCollectionInstance(
                    "free_stickerpacks", mUpdateAfterPurchase)
            // The navigator is set only if moveListener is non-null at the moment the fragment is
            // created.
            featuredPosition -> FeaturedStickerFragment().apply {
                moveListener?.let {
                    stickerStoreNavigator = it
                }
            }
            categoryPosition -> StickerCategoryListFragment.newInstance()
            else -> throw IllegalArgumentException("No fragment at position: $i")
        }
    }

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * Positions outside the mapped set throw, just as in getItem.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            newStickersPosition -> mResources
                    .getString(R.string.sticker_store_collection_new_stickers)
            freeStickersPosition -> mResources
                    .getString(R.string.sticker_store_collection_free_stickers)
            featuredPosition -> mResources
                    .getString(R.string.sticker_store_collection_featured_stickers)
            categoryPosition -> mResources
                    .getString(R.string.sticker_store_collection_category_stickers)
            else -> throw IllegalArgumentException("No fragment at position: $position")
        }
    }
}
