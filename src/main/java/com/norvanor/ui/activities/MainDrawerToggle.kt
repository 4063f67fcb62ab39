/*
 * Connects the main drawer's open and close events to the drawer adapter and to tracking. Opening
 * the drawer hides the soft keyboard, starts the adapter's updates and sends a tracking event.
 * Closing it stops those updates. Both methods call the superclass last, so the toolbar toggle
 * still changes its state.
 */
package com.norvanor.ui.activities

import android.app.Activity
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.View
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.bali.ui.main.drawer.DrawerAdapter
import com.norvanor.util.UiUtils

internal class MainDrawerToggle(private val activity: MainActivity, host: Activity, layout: DrawerLayout, toolbar: Toolbar) : ActionBarDrawerToggle(host, layout, toolbar, com.norvanor.R.string.drawer_open, com.norvanor.R.string.drawer_close) {

    /**
     * Stops the drawer adapter's updates, then defers to the superclass. This pairs with
     * startUpdates in onDrawerOpened.
     */
    override fun onDrawerClosed(view: View) {
        val adapter: DrawerAdapter? = activity.drawerItemsList?.adapter as? DrawerAdapter
        adapter?.stopUpdates()
        super.onDrawerClosed(view)
    }

    override fun onDrawerOpened(view: View) {
        UiUtils.hideSoftKeyboard(activity)
        val adapter: DrawerAdapter? = activity.drawerItemsList?.adapter as? DrawerAdapter
        adapter?.startUpdates()
        val eventProperties: MutableMap<String, Any?> = HashMap()
        // This requires mainFragment and trackerManager to be set; the event carries the page that
        // was showing when the drawer opened.
        eventProperties["screen_name"] = activity.mainFragment!!.currentPageName()
        val eventBuilder = BBMEvent.Builder()
        eventBuilder.eventName = "BBM::BurgerMenu"
        eventBuilder.customProperties = eventProperties
        eventBuilder.plentyEnabled = true
        activity.trackerManager!!.initialize(eventBuilder.build())
        // This is cleared on every open; nothing in this class sets it back to true.
        activity.drawerIndicatorShown = false
        super.onDrawerOpened(view)
    }
}
