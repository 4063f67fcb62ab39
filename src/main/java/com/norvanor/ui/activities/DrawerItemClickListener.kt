/*
 * Handles a tap on a drawer row by sending a tracking event named after the row, then opening the
 * screen or action that the row's group selects. Taps are ignored when the parent or its adapter
 * is null, or when the item is not a DrawerItem.
 */
package com.norvanor.ui.activities

import android.view.View
import android.widget.AdapterView
import com.norvanor.Alaskaki
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.bali.ui.channels.ChannelsMainActivity
import com.norvanor.bali.ui.main.drawer.DrawerAdapter
import com.norvanor.invite.InviteHelper
import com.norvanor.invite.InvitesActivity

internal class DrawerItemClickListener(private val activity: MainActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent != null) {
            val adapter = parent.adapter
            if (adapter != null) {
                val item = adapter.getItem(position)
                if (item is DrawerAdapter.DrawerItem) {
                    val name: String
                    val eventProperties: MutableMap<String, Any?> = HashMap()

                    // The profile row always gets the fixed name Profile, so its event name does
                    // not depend on the title text. Every other row uses its localized title, so
                    // the event name can change with the device language.
                    if (item.group == DrawerAdapter.DrawerItemId.profile) {
                        name = "Profile"
                    } else {
                        name = activity.getString(item.titleRes)
                    }
                    // This requires mainFragment and trackerManager to be set. The event records
                    // the page shown at the time of the tap and is sent before any navigation
                    // starts.
                    eventProperties["screen_name"] = activity.mainFragment!!.currentPageName()
                    eventProperties["event_action"] = "click"
                    val eventBuilder = BBMEvent.Builder()
                    eventBuilder.eventName = String.format("BBM::BurgerMenu::%s", name)
                    eventBuilder.customProperties = eventProperties
                    eventBuilder.plentyEnabled = true
                    activity.trackerManager!!.initialize(eventBuilder.build())
                    // Any group not listed here still sends the event but does nothing else.
                    when (item.group) {
                        // Invites and channels close the drawer before opening their screen, while
                        // profile, report-problem and help leave the drawer as it is.
                        DrawerAdapter.DrawerItemId.invites -> {
                            activity.drawerLayout!!.closeDrawer(activity.leftDrawer!!)
                            activity.openActivity(InvitesActivity::class.java)
                        }
                        DrawerAdapter.DrawerItemId.profile -> activity.openActivity(ViewProfileActivity::class.java)
                        DrawerAdapter.DrawerItemId.channels -> {
                            activity.drawerLayout!!.closeDrawer(activity.leftDrawer!!)
                            activity.openActivity(ChannelsMainActivity::class.java)
                        }
                        // Starts a barcode scan with request code 1000, passing the data model's
                        // local uri.
                        DrawerAdapter.DrawerItemId.scanBarcode -> InviteHelper.startBarcodeScan(activity, 1000, Alaskaki.getDataModel().localUri)
                        DrawerAdapter.DrawerItemId.reportProblem -> activity.openActivity(ReportProblemActivity::class.java)
                        DrawerAdapter.DrawerItemId.help -> activity.openHelp()
                        else -> {}
                    }
                }
            }
        }
    }
}
