/*
 * Gives a ViewPager one page per entry in banners. instantiateItem inflates the page layout and
 * wraps it in a holder that remembers its banner. It then starts a Glide image load, adds the view
 * to the container and returns that view as the page key, which destroyItem later removes. Clicks
 * on a page are sent to listener.
 */
package com.norvanor.stickers.featured

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvanor.R
import com.norvanor.log.Logger
import com.norvanor.util.image.ImageUtil

class BannerPagerAdapter(
        var banners: List<Banner>
) : PagerAdapter() {

    /**
     * Must be set before any page is clicked, because reading an unset lateinit throws.
     */
    lateinit var listener: FeaturedBannerItemView.BannerListener
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<View>(R.id.featured_banner_image) as ImageView
        lateinit var banner: Banner

        init {
            itemView.setOnClickListener {
                // alert listener that the user has clicked the banner
                listener.onBannerClicked(banner)
            }
        }
    }

    /**
     * instantiateItem returns the page view itself as the key, so comparing the view with the key
     * is enough.
     */
    override fun isViewFromObject(view: View, item: Any) = view == item

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages already on screen show
     * a newly assigned banners list.
     */
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    override fun getCount() = banners.size

    override fun instantiateItem(
            container: ViewGroup,
            position: Int
    ): Any {
        val inflater = LayoutInflater.from(container.context)
        // The view is not attached here because addView below adds it to the container.
        val view = inflater.inflate(R.layout.view_featured_banner_pager_item, container, false)
        val viewHolder = BannerViewHolder(view)

        val banner = banners[position]
        // This is set before the view can be clicked, so the click handler always finds banner
        // initialized.
        viewHolder.banner = banner


        val imageView = viewHolder.imageView
        imageView.contentDescription = banner.title

        // A failed image load is only logged, and the page is still added to the container without
        // it.
        try {
            if (!ImageUtil.isViewDestroyed(imageView)) {
                Glide.with(imageView.context)
                        .load(banner.imageUrl)
                        .centerCrop()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.background_featured_banner)
                        .into(imageView)
            }
        } catch (e: Exception) {
            Logger.debug("Featured Banner Adapter " + e.message)
        }

        container.addView(view)

        return view
    }

    override fun destroyItem(
            container: ViewGroup,
            position: Int,
            obj: Any
    ) {
        // obj is the view that instantiateItem returned for this position.
        container.removeView(obj as View)
    }

}
