/*
 * Hosts the sticker store tabs in a ViewPager backed by StickerPackPagerAdapter, and offers menu
 * actions to restore purchases and open sticker search. It also measures how long each tab is
 * shown. saveCurrentPageState records the tab and a start time when the activity is created,
 * started or resumed and whenever a new tab is selected. trackPageView reads that start time
 * through secondsOnPage and sends a screen-view event when a tab is left or the activity pauses.
 */
package com.norvanor.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import com.crashlytics.android.Crashlytics
import com.norvanor.R
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.adapters.trackers.StickerPackTracker
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.store.PaymentController
import com.norvanor.stickers.StickerPageListener
import com.norvanor.stickers.search.StickerPackSearchActivity
import com.norvanor.ui.ToolbarStyler
import javax.inject.Inject

class StickerPackListActivity : BaliWatchedActivity(), StickerPageListener {
    private lateinit var mViewPager: ViewPager
    /**
     * Start of the current timing window, in milliseconds since the epoch.
     */
    private var pageStartTime: Long = 0L
    /**
     * Tab being timed; it lags the pager's current item until onPageSelected finishes, so the tab
     * being left can still be reported.
     */
    private var currentPage = 0
    /**
     * Stays "Not Set" when the launching intent carries no source extra.
     */
    private var source = "Not Set"

    @Inject
    lateinit var trackerAdapter: StickerPackTracker

    /**
     * Assigned in onCreate once the toolbar exists; onCreateOptionsMenu depends on it.
     */
    lateinit var newGreatHeader: ToolbarStyler

    @Inject
    lateinit var mPaymentController: PaymentController

    @Inject
    lateinit var bbmTracker: EventTracker

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var messageManager: SafeValidator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before anything that reads the injected fields.
        activityComponent.inject(this)
        source = intent.getStringExtra(SOURCE) ?: source
        setContentView(R.layout.activity_sticker_pack_list)
        val toolbar = findViewById(R.id.main_toolbar) as Toolbar
        setupToolbarWithTitle(toolbar, getString(R.string.sticker_store_collection_heading))
        newGreatHeader = ToolbarStyler(this, toolbar)
        newGreatHeader.applyToolbarTheme()
        val updateAfterPurchase = intent.getBooleanExtra(updateAfterPurchaseKey, false)
        mViewPager = findViewById(R.id.sticker_category_view_pager) as ViewPager

        val pagerAdapter = StickerPackPagerAdapter(resources, supportFragmentManager, updateAfterPurchase)
        // The listener is set before the adapter is attached, so the featured fragment built in
        // getItem can receive it.
        pagerAdapter.moveListener = this
        mViewPager.adapter = pagerAdapter
        // With at most four tabs, a limit of 3 keeps every tab attached from any position.
        mViewPager.offscreenPageLimit = 3
        mViewPager.addOnPageChangeListener(pageChangeListener)
        val tabLayout = findViewById(R.id.sticker_category_tab_layout) as TabLayout
        tabLayout.setupWithViewPager(mViewPager)
        // Starts timing the tab the pager opens on.
        saveCurrentPageState()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        try {
            inflater.inflate(R.menu.store_main_menu_with_search, menu)
            val stickerSearchMenuItem = menu.findItem(R.id.menu_sticker_search)
            // Search is shown only when the remote flag is on.
            stickerSearchMenuItem.isVisible = remoteConfig.getBoolean("enable_stickerpacks_search")
            newGreatHeader.tertiaryMenu = menu
            newGreatHeader.tertiaryMenu?.findItem(R.id.menu_sticker_search)?.let {
                it.setIcon(R.drawable.ic_light_search)
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
            Logger.error("Store menu not inflated", e)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.shop_restore_sticker_purchases -> {
                // Restore is called on the class, not on the injected controller.
                PaymentController.restore()
                true
            }
            R.id.menu_sticker_search -> {
                startActivity(Intent(this, StickerPackSearchActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PaymentController.dispose()
    }

    /**
     * Smooth-scrolls to the new-stickers tab, which is at 1 when the featured tab exists and at 0
     * otherwise.
     */
    override fun onPageEnd() {
        mViewPager.setCurrentItem(StickerPackPagerAdapter.newStickersPosition, true)
    }

    override fun onStart() {
        super.onStart()
        // Resetting the timer here and in onResume leaves time spent stopped or paused out of the
        // next report.
        saveCurrentPageState()
    }

    override fun onResume() {
        super.onResume()
        saveCurrentPageState()
    }

    override fun onPause() {
        super.onPause()
        // Reports the tab visible when the activity leaves the foreground.
        trackPageView(mViewPager.currentItem)
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) { /* Stub */ }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { /* Stub */ }

        override fun onPageSelected(position: Int) {
            // Reports the old tab before saveCurrentPageState moves timing to the new one.
            trackPageView(currentPage)
            saveCurrentPageState()
        }
    }

    private fun saveCurrentPageState() {
        currentPage = mViewPager.currentItem
        pageStartTime = System.currentTimeMillis()
    }

    private fun trackPageView(page: Int) {
        // getPageTitle throws for a position the adapter does not map.
        val tabName = mViewPager.adapter!!.getPageTitle(page).toString()
        // Visits under one second are not reported: 999 ms divides to 0 seconds.
        if (secondsOnPage >= 1) {
            bbmTracker.initialize(BBMEvent.Builder()
                    .setFabricEventName("[Stickers] - " + tabName)
                    .apply {
                        ensureFabricEvent().eventProperties = mapOf("Source" to source)
                        eventName = "BBM::ScreenView"
                        customProperties = mapOf(
                            "screen_name" to "sticker_store",
                            "tab" to tabName,
                            "screen_duration" to secondsOnPage,
                            "source" to source)
                        plentyEnabled = true
                    }
                    .build())
        }
    }

    private val secondsOnPage: Long
        get() {
            // Integer division truncates; 4500 ms gives 4 seconds.
            return (System.currentTimeMillis() - pageStartTime) / DateUtils.SECOND_IN_MILLIS
        }

    companion object {
        private var updateAfterPurchaseKey = "updateAfterPurchase"
        private var SOURCE = "source"
        @JvmStatic
        fun createIntent(context: Context, source: String): Intent {
            val intent = Intent(context, StickerPackListActivity::class.java)
            // Intents built here always set the purchase flag to false.
            intent.putExtra(updateAfterPurchaseKey, false)
            intent.putExtra(SOURCE, source)
            return intent
        }
    }
}
