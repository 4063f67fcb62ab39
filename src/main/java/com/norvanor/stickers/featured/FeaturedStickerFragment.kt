/*
 * Shows the featured sticker store tab by starting three network loads (banners, new packs and
 * categories) and rendering each resulting FeaturedStickerState in onLoaded. Each load dispatches
 * a Loading action to the presenter's store before it subscribes. The adapter's list is replaced
 * only once all three loads report Loaded, and any Error shows the error page, whose retry button
 * runs all three loads again. A monitor marks which shown packs the user already owns from share
 * statuses, and is stopped when the view or the fragment is destroyed. Banner impressions and
 * clicks go to the tracker, and impressions depend on the user visible hint, which is saved across
 * pause and resume.
 */
package com.norvanor.stickers.featured

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvanor.R
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.diagnostics.EventTracker.StickerSource
import com.norvanor.async.ObservableMonitor
import com.norvanor.chat.BbmdsModel
import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.stickers.StickerPageListener
import com.norvanor.stickers.featured.FeaturedStickerState.LoadingState
import com.norvanor.ui.activities.StickerCategoryDetailsActivity
import com.norvanor.ui.activities.StickerDetailsActivity
import com.norvanor.ui.flux.State
import com.norvanor.ui.fragments.PresenterFragment
import java.lang.ref.WeakReference

class FeaturedStickerFragment : PresenterFragment<State>(), FeaturedBannerItemView.BannerListener, FeaturedStickerItemView.FeaturedStickerItemListener {

    lateinit var errorPage: View
    lateinit var loadingIndicator: View
    lateinit var featuredRecyclerView: RecyclerView
    lateinit var retryBtn: View
    lateinit var presenter: FeaturedStickerPresenter
    lateinit var mBbmdsModel: BbmdsModel
    var stickerStoreNavigator: StickerPageListener? = null
    lateinit var bbmTracker: EventTracker
    private lateinit var mMonitor: BbmdsStickerMonitor
    private var featuredAdapter: FeaturedStickerAdapter? = null
    private var lastBanner: Banner? = null
    private var visibleOnResume = true

    /**
     * One state drives three separate decisions. The spinner shows while no load has failed and at
     * least one is still in Load. The list is swapped in only when all three loads are Loaded. The
     * error page shows as soon as any load is in Error.
     */
    override fun onLoaded(state: State) {
        val featuredState = state as FeaturedStickerState
        if (!hasError(featuredState) && (featuredState.categoriesLoadingState == LoadingState.Load || featuredState.newStickerPackLoadingState == LoadingState.Load || featuredState.bannerLoadingState == LoadingState.Load)) {
            loadingIndicator.visibility = View.VISIBLE
        } else {
            loadingIndicator.visibility = View.GONE
        }
        // The count is taken before the adapter is updated below, so the comparison is against
        // what was shown before this state. For example, 0 rows shown and 5 entries in the state
        // starts the monitor.
        val adapterStickerPackCount = this.featuredAdapter?.itemCount ?: 0
        val newStickerPackCount = featuredState.stickerPacks.size
        if (featuredState.categoriesLoadingState == LoadingState.Loaded && featuredState.newStickerPackLoadingState == LoadingState.Loaded && featuredState.bannerLoadingState == LoadingState.Loaded) {
            // only update the model when we get all the network call successful
            featuredAdapter?.featuredStickers = featuredState.stickerPacks
            featuredAdapter?.notifyDataSetChanged()
        }
        // watch owned sticker packs once more items are available
        if (adapterStickerPackCount < newStickerPackCount) {
            mMonitor.start()
        }
        if (hasError(featuredState)) {
            errorPage.visibility = View.VISIBLE
        } else {
            errorPage.visibility = View.GONE
        }
    }

    /**
     * Needs a non-null container and an already set mBbmdsModel. The monitor is built before the
     * first load so that onLoaded can start it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sticker_category_list, null)
        errorPage = view.findViewById(R.id.server_unavailable_container)!!
        loadingIndicator = view.findViewById(R.id.loading_container)!!
        featuredRecyclerView = view.findViewById<View>(R.id.featured_list) as RecyclerView
        retryBtn = view.findViewById(R.id.retry_button)!!
        retryBtn.setOnClickListener(RetryClickListener(this))

        val context = container!!.context
        featuredAdapter = FeaturedStickerAdapter()
        featuredAdapter?.apply {
            listener = this@FeaturedStickerFragment
            bannerListener = this@FeaturedStickerFragment
        }
        val layoutManager = LinearLayoutManager(context)
        featuredRecyclerView.layoutManager = layoutManager
        featuredRecyclerView.adapter = featuredAdapter
        mMonitor = BbmdsStickerMonitor(mBbmdsModel)
        loadFeaturedContent()
        return view
    }

    /**
     * Each Loading action is dispatched before its request subscribes, so the state shows Load
     * before any result can arrive. Retry runs this same sequence.
     */
    private fun loadFeaturedContent() {
        val newPacksCategoryName = getString(R.string.home_page_view_new_sticker_pack)
        presenter.store.dispatch(FeaturedStickerAction.LoadingNewPacks())
        fetchNewStickerPacks(newPacksCategoryName)
        presenter.store.dispatch(FeaturedStickerAction.LoadingCategories())
        fetchCategories()
        presenter.store.dispatch(FeaturedStickerAction.LoadingBanners())
        fetchBanners()
    }

    private fun fetchBanners() {
        presenter.fetcher.api.getBanners().subscribeOn(presenter.retrofitScheduler).map(FeaturedStickerPresenter.BannersToStateMapper).subscribe(presenter.BannersLoadedConsumer(), presenter.BannersErrorConsumer())
    }

    /**
     * Each category in the response becomes its own state entry, and toList gathers them, so the
     * consumer gets one list after the stream completes.
     */
    private fun fetchCategories() {
        presenter.fetcher.api.getCategoriesStickerPacks().subscribeOn(presenter.retrofitScheduler).flatMap(FeaturedStickerPresenter.CategoriesToIterableMapper).map(FeaturedStickerPresenter.CategoriesToStateMapper).toList().subscribe(presenter.CategoriesLoadedConsumer(), presenter.CategoriesErrorConsumer())
    }

    /**
     * The license type is sent only when the enable_fiji_goods_endpoint flag is on, and null
     * otherwise. The mapper labels the result with the localized new-packs name.
     */
    private fun fetchNewStickerPacks(name: String) {
        val fetcher = presenter.fetcher
        fetcher.api.getNewStickerPacks(FeaturedStickerFetcher.CollectionType.ALL.collectionId,
                if (fetcher.config.getBoolean("enable_fiji_goods_endpoint")) FeaturedStickerFetcher.CollectionType.ALL.licenseType else null, 0, 10)
                .subscribeOn(presenter.retrofitScheduler).map(FeaturedStickerPresenter.NewStickerPackToStateMapper(name)).subscribe(presenter.NewStickerLoadedConsumer(), presenter.NewStickerErrorConsumer())
    }

    /**
     * Injection must come first because presenter is used on the next line. The presenter holds
     * the fragment only through a WeakReference, which onDestroy clears.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        controller.inject(this)
        presenter.view = WeakReference(this)
    }

    override fun onResume() {
        super.onResume()
        userVisibleHint = visibleOnResume
    }

    /**
     * Saving and then clearing the hint means banner selections made while paused are not tracked.
     * onResume restores the saved value, so setUserVisibleHint can report the last banner's
     * impression again.
     */
    override fun onPause() {
        super.onPause()
        visibleOnResume = userVisibleHint
        userVisibleHint = false
    }

    /**
     * Both this method and onDestroy stop the monitor, and the running check keeps the second call
     * from stopping it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mMonitor.running) {
            mMonitor.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.view?.clear()

        if (mMonitor.running) {
            mMonitor.stop()
        }
    }

    override fun onStickerPackClicked(stickerPack: WebStickerPack, position: Int) {
        startActivity(StickerDetailsActivity.createIntent(activity, stickerPack.itemId, false, position, StickerSource.StoreFeaturedSticker))
    }

    override fun onNameClicked(featuredSticker: FeaturedSticker) {
        openFeaturedSticker(featuredSticker)
    }

    override fun onSeeAllClicked(featuredSticker: FeaturedSticker) {
        openFeaturedSticker(featuredSticker)
    }

    /**
     * Becoming visible reports the last selected banner, if there is one, so each return to the
     * tab counts one impression.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Track local banner impression event.
            lastBanner?.let { trackBannerEvent(it, "impression") }
        }
    }

    override fun onBannerClicked(banner: Banner) {
        // Track local banner click event.
        trackBannerEvent(banner, "click")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(banner.url)
        startActivity(intent)
    }

    /**
     * lastBanner is stored even while the tab is hidden, so its impression can be reported once
     * the tab becomes visible.
     */
    override fun onBannerSelected(banner: Banner) {
        lastBanner = banner

        if (userVisibleHint) {
            // Only track local banner impression event if this tab is visible.
            trackBannerEvent(banner, "impression")
        }
    }

    /**
     * The banner list comes from the first entry in the store's list, and first() throws if that
     * list is empty. An empty banner list gives index -1, and so does a banner missing from the
     * list, through indexOf. The third banner in the list gives 2.
     */
    private fun trackBannerEvent(banner: Banner, eventAction: String) {
        val eventBuilder = BBMEvent.Builder()
        eventBuilder.eventName = "BBM::Ads"
        val banners = presenter.store.state.stickerPacks.first().banners
        eventBuilder.customProperties = mapOf(
            "event_action" to eventAction,
            "screen_name" to "sticker_store",
            "tab" to "Featured",
            "banner_slug" to banner.id,
            "banner_duration" to banner.duration,
            "banner_index" to if (banners.isEmpty()) -1 else banners.indexOf(banner))
        eventBuilder.plentyEnabled = true
        bbmTracker.initialize(eventBuilder.build())
    }

    companion object {
        private fun hasError(state: FeaturedStickerState) = state.bannerLoadingState == FeaturedStickerState.LoadingState.Error ||
                state.newStickerPackLoadingState == FeaturedStickerState.LoadingState.Error ||
                state.categoriesLoadingState == FeaturedStickerState.LoadingState.Error
    }

    /**
     * The new-packs entry hands off to the navigator instead of opening a details screen. Other
     * entries open their category by slug and name, but only while the fragment is attached to an
     * activity.
     */
    private fun openFeaturedSticker(featuredSticker: FeaturedSticker) {
        if (featuredSticker.isNewStickerPack) {
            stickerStoreNavigator?.onPageEnd()

        } else {
            activity?.let {
                startActivity(StickerCategoryDetailsActivity.createIntent(it, featuredSticker.categorySlug, featuredSticker.name))
            }
        }
    }

    /**
     * Keeps a reference to the fragment so a click reruns all three loads, each with a fresh
     * Loading action.
     */
    private class RetryClickListener(private val fragment: FeaturedStickerFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.loadFeaturedContent()
        }
    }

    /**
     * It is an inner class so that it reads the fragment's current adapter when it evaluates, and
     * that adapter may be null.
     */
    private inner class BbmdsStickerMonitor(private val mBbmdsModel: BbmdsModel) : ObservableMonitor() {

        override fun evaluate() {
            // While share statuses are still loading, ownership marks are left unchanged.
            if (!mBbmdsModel.getShareStatuses().isPending()) {
                // Every share's id counts as owned, and packs whose itemId is not among these ids
                // are unmarked.
                val updatedShares = mBbmdsModel.getShareStatuses().get()
                val adapter = featuredAdapter
                if (adapter != null) {
                    val ownedIds = updatedShares.map { it.id }
                    adapter.markOwnedStickerPacks(ownedIds.toSet())
                }
            }
        }
    }
}
