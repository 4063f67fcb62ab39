/*
 * Shows one featured entry as a tappable title, a see-all control and a horizontal strip of
 * sticker packs, and turns taps on them into calls on a FeaturedStickerItemListener. The init
 * block builds the strip once. setStickerCategory then rebinds it, so one view can be reused for
 * different entries. Title and see-all taps go through a shared click handler, while pack taps
 * come back from the adapter through onStickerClick.
 */
package com.norvanor.stickers.featured

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvanor.R
import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.adapters.StickerPackAdapter
import com.norvanor.ui.viewholders.StickerPackViewHolder

class FeaturedStickerItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), StickerPackViewHolder.OnStickerClickListener {

    private lateinit var mCategoryName: TextView
    private lateinit var mAdapter: StickerPackAdapter

    /**
     * Null until setListener is called; while it is null, every tap is ignored.
     */
    private var listener: FeaturedStickerItemListener? = null
    /**
     * Must be set by setStickerCategory before a title or see-all tap reaches a listener, or
     * reading it throws.
     */
    lateinit var mFeaturedSticker: FeaturedSticker

    /**
     * One handler serves both the title and see-all, choosing the callback by the tapped view's
     * id; any other id does nothing.
     */
    private val clickListener = View.OnClickListener { view ->
        listener?.let {
            when (view.id) {
                R.id.featured_sticker_item_see_all -> it.onSeeAllClicked(mFeaturedSticker)
                R.id.featured_sticker_item_name -> it.onNameClicked(mFeaturedSticker)
            }
        }
    }

    interface FeaturedStickerItemListener {
        fun onSeeAllClicked(featuredSticker: FeaturedSticker)
        fun onNameClicked(featuredSticker: FeaturedSticker)
        fun onStickerPackClicked(stickerPack: WebStickerPack,
                                 position: Int)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_featured_sticker_store_item, this, true)
        this.mCategoryName = findViewById<View>(R.id.featured_sticker_item_name) as TextView
        this.mCategoryName.setOnClickListener(clickListener)
        // Throws if the inflated layout has no see-all view.
        findViewById<View>(R.id.featured_sticker_item_see_all)!!.setOnClickListener(clickListener)
        val recyclerView = findViewById<View>(R.id.sticker_category_item_recycler_view) as RecyclerView
        // Passes this view as the pack-click callback, so pack taps come back through
        // onStickerClick.
        mAdapter = StickerPackAdapter(context, recyclerView, this, R.layout.view_featured_sticker_pack_store_item)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = mAdapter
    }

    fun setStickerCategory(featuredSticker: FeaturedSticker) {
        this.mFeaturedSticker = featuredSticker
        mCategoryName.text = featuredSticker.name
        // The whole pack list is replaced, so a full data-set refresh is used rather than
        // item-level notifications.
        mAdapter.packs = featuredSticker.stickerPacks
        mAdapter.notifyDataSetChanged()
    }

    fun setListener(listener: FeaturedStickerItemListener) {
        this.listener = listener
    }

    override fun onStickerClick(stickerPack: WebStickerPack, position: Int) {
        listener?.onStickerPackClicked(stickerPack, position)
    }

}
