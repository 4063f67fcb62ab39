package com.norvanor.stickers.featured

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.view.LayoutInflater
import android.widget.RelativeLayout
import io.reactivex.Observable
import com.norvanor.R
import java.util.concurrent.TimeUnit

class FeaturedBannerItemView @JvmOverloads constructor(context: Context) : RelativeLayout(context, null, 0) {

    private lateinit var listener: BannerListener
    private lateinit var featuredBanners: FeaturedSticker
    private var bannerPager: ViewPager
    private var bannerAdapter: BannerPagerAdapter
    private val pagerListener by lazy { PagerChangeListener() }
    /**
     * Any read after dispose() gets a fresh instance, so the timer added in onPageSelected never
     * lands in an already disposed holder.
     */
    private var compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        get() {
            if (field.isDisposed) {
                field = io.reactivex.disposables.CompositeDisposable()
            }
            return field
        }


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_featured_banner_store_item, this, true)
        bannerPager = view.findViewById<View>(R.id.banner_pager) as ViewPager
        bannerAdapter = BannerPagerAdapter(emptyList())

        bannerPager.adapter = bannerAdapter
        bannerPager.addOnPageChangeListener(pagerListener)
        bannerPager.offscreenPageLimit = 2
        // Let the pages draw outside the pager's bounds
        bannerPager.clipChildren = false
    }

    fun setListener(listener: BannerListener) {
        this.listener = listener
        bannerAdapter.listener = listener
    }

    fun setFeaturedBanners(featuredBanners: FeaturedSticker) {
        this.featuredBanners = featuredBanners
        // This will construct the circular nature of the ViewPager adapter, so a user can scroll
        // from the last image to the first
        val banners = featuredBanners.banners
        when {
            banners.isEmpty() -> {
                bannerAdapter.banners = emptyList()
            }
            banners.size == 1 -> {
                // Repeat the only banner five times
                bannerAdapter.banners = mutableListOf<Banner>().apply {
                    (1..5).forEach {
                        this.add(banners[0])
                    }
                }.toList()
            }
            banners.size > 1 -> {
                // copy the last two banners to the beginning and the first two banners to the end of the list
                bannerAdapter.banners = listOf(banners[banners.size - 2], banners[banners.size - 1], *banners.toTypedArray(), banners[0], banners[1])
            }
        }
        bannerAdapter.notifyDataSetChanged()
        // This is also true for a single banner, since its list has five entries.
        if (bannerAdapter.count > 1) {
            // Start at position 2
            bannerPager.setCurrentItem(2, false)
        }
    }

    /**
     * This stops a pending auto-advance from touching a detached view. No new timer starts until
     * the next page selection.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }

    inner class PagerChangeListener : ViewPager.OnPageChangeListener {
        /**
         * This holds the position in the pager adapter list (as opposed to the position within the underlying list of banners)
         */
        private var currentPosition = 0
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_DRAGGING -> {
                    // Cancel the timed scroll once the user starts dragging
                    compositeDisposable.dispose()
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * With [B,C,A,B,C,A,B] (count 7), position 1 jumps to 4 (C), 0 to 3 (B), 5 to 2 (A) and 6
         * to 3 (B).
         */
        override fun onPageSelected(position: Int) {
            currentPosition = position
            when {
                // Position 1 holds a copy of the last banner, jump to the original one
                position == 1 -> {
                    currentPosition = bannerAdapter.count - 3
                    bannerPager.setCurrentItem(currentPosition, false)
                }
                position == 0 -> {
                    // Position 0 holds a copy of the second to last banner, jump to the original one
                    currentPosition = bannerAdapter.count - 4
                    bannerPager.setCurrentItem(currentPosition, false)
                }
                position == bannerAdapter.count - 2 -> {
                    // A copy of the first banner, jump to the original one at position 2
                    currentPosition = 2
                    bannerPager.setCurrentItem(currentPosition, false)
                }
                position == bannerAdapter.count - 1 -> {
                    // A copy of the second banner, jump to the original one at position 3
                    currentPosition = 3
                    bannerPager.setCurrentItem(currentPosition, false)
                }
            }
            // Report the selected banner only when no jump was made
            if (currentPosition == position) {
                // listener is lateinit, so setListener must run before any page is selected.
                listener.onBannerSelected(bannerAdapter.banners[currentPosition])
            }

            // Move on to the next pager position after the banner's duration
            val cyclePosition = currentPosition + 1
            // A missing banner gives 0, which advances immediately.
            val cycleTime = bannerAdapter.banners.getOrNull(currentPosition)?.duration ?: 0

            // Cancel any existing scroll requests, and request the next banner after the specified
            // duration.
            compositeDisposable.dispose()
            val disposable = Observable.timer(cycleTime.toLong(), TimeUnit.SECONDS)
                    .map { cyclePosition }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        bannerPager.setCurrentItem(it, true)
                    }
            compositeDisposable.add(disposable)
        }
    }

    interface BannerListener {
        fun onBannerSelected(banner: Banner)
        fun onBannerClicked(banner: Banner)
    }
}
