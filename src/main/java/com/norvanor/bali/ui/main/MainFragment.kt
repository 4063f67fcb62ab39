/*
 * Shows one tab fragment at a time in R.id.fragment_container, below a bottom navigation bar.
 * onCreate must inject tracker from the host BaliWatchedActivity before any tab opens.
 * onViewCreated puts a ChatTabsFragment in place and sends each bar selection to openPage and to
 * the toolbar shadow. While the chat_background_tooltip_shown preference is false, it also
 * attaches a tooltip above the me item. openPage turns a position into a tab type and swaps
 * fragments only when the class changes. The public methods read, select and badge tabs.
 */
package com.norvanor.bali.ui.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.crashlytics.android.Crashlytics
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.adapters.trackers.TopNavEvents
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.bali.ui.main.base.MonitoredFragment
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.models.Counts
import com.norvanor.ui.fragments.ChatTabsFragment
import com.norvanor.ui.fragments.ContactsFragment
import com.norvanor.ui.fragments.MeTabFragment
import com.norvanor.ui.fragments.ServicesFragment
import com.norvanor.ui.fragments.UpdatesFragment
import com.norvanor.ui.views.ToolTipRelativeLayout
import com.norvanor.ui.views.ToolTipView
import javax.inject.Inject

public class MainFragment : Fragment() {
    @Inject
    lateinit var tracker: EventTracker
    @Inject
    lateinit var messageStore: SafeValidator

    var tooltipLayout: ToolTipRelativeLayout? = null

    var tooltipDismissed = false
    var bottomNavigation: BottomNavigationView? = null
    /**
     * Set true whenever openPage opens tab type 0; the first ChatTabsFragment from onViewCreated
     * does not set it.
     */
    var chatsSelected = false
    // Set once the discover tab has been opened.
    var discoverSelected = false
    /**
     * Assigned only after the navigation listener is registered; the listener uses a safe call, so
     * a null shadow is skipped.
     */
    private var toolbarShadow: View? =null
    /**
     * The cast requires the host to be a BaliWatchedActivity; any other host throws
     * ClassCastException and tracker stays uninitialised.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as BaliWatchedActivity).activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_main_activity, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val chatsTabsFragment = ChatTabsFragment()
        // Chats is shown first without openPage, so no tracker event fires;
        // commitAllowingStateLoss does not throw after state is saved.
        fragmentManager!!
                .beginTransaction()
                .replace(R.id.fragment_container, chatsTabsFragment)
                .commitAllowingStateLoss()
        bottomNavigation = view.findViewById(R.id.bottom_navigation)
        // positions maps a bar position to a tab type, so the check uses the type: with
        // positions[2] == 0, selecting position 2 hides the shadow.
        bottomNavigation!!.setOnMenuSelected(object : BottomNavigationView.OnMenuSelectedListener {
            override fun onItemSelected(position: Int) {
                openPage(position)
                // the toolbar shadow is hidden on the chats tab (tab type 0)
                toolbarShadow?.visibility = if (bottomNavigation!!.positions[position] == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        })

        toolbarShadow = view.findViewById(R.id.default_main_toolbar_shadow)

        val pref = Alaskaki.getDefaultPreferences()
        val chatTooltipShown = pref.getBoolean("chat_background_tooltip_shown", false)

        // Every tooltip step, including the !! reads of context and bottomNavigation, runs in this
        // try, so a failure is only logged and the view still works.
        try {
            if (!chatTooltipShown) {
                tooltipLayout = view.findViewById(R.id.activity_main_tooltip_layout)

                val tooltipBottomMargin = context!!.resources.getDimensionPixelSize(R.dimen.tool_tip_me_tab_margin_bottom)
                val tooltipRightMargin = context!!.resources.getDimensionPixelSize(R.dimen.tool_tip_me_tab_margin_right)

                // Counts carries the tooltip settings: firstCount the string resource, secondCount
                // the text colour, thirdCount another colour, and fourthCount and fifthCount the
                // right and bottom margins in pixels.
                val toolTipData = Counts()
                toolTipData.firstCount = R.string.tooltip_me_tab_change_chat_background
                toolTipData.thirdCount = ContextCompat.getColor(context!!, R.color.tooltip_color)
                toolTipData.secondCount = ContextCompat.getColor(context!!, R.color.white)
                toolTipData.fifthCount = tooltipBottomMargin
                toolTipData.fourthCount = tooltipRightMargin

                tooltipLayout?.let {
                    val targetView = bottomNavigation!!.findViewById<View>(R.id.menu_me)

                    if(it.context != null) {
                        val toolTipView = ToolTipView(it.context).apply {
                            anchorView = targetView
                            aboveAnchor = true
                            toolTip = toolTipData
                        }

                        // aboveAnchor was just set true, so the bottom arrow shows and the top
                        // arrow is hidden.
                        if (toolTipView.aboveAnchor) {
                            toolTipView.bottomArrow.visibility = View.VISIBLE
                            toolTipView.topArrow.visibility = View.GONE
                        } else {
                            toolTipView.bottomArrow.visibility = View.GONE
                            toolTipView.topArrow.visibility = View.VISIBLE
                        }

                        // Zero means no resource or colour, so the default text or colour stays
                        // when a slot is 0.
                        if (toolTipView.toolTip.firstCount != 0) {
                            toolTipView.textView.text = toolTipView.context.resources.getString(toolTipView.toolTip.firstCount)
                        }

                        if (toolTipView.toolTip.secondCount != 0) {
                            toolTipView.textView.setTextColor(toolTipView.toolTip.secondCount)
                        }

                        it.addView(toolTipView)
                    } else {
//               should never be null
                       val cne = Exception("ToolTipRelativeLayout Context inside tooltip view is null")
                        Crashlytics.logException(cne)
                        Logger.error("ToolTipRelativeLayout Context inside tooltip view is null")
                    }
                } ?: run {
                    //should never be null
                    val cne = Exception("MainFragment:Tooltip view is null")
                    Crashlytics.logException(cne)
                    Logger.error("MainFragment:Tooltip view is null")
                }
            }
        } catch (exception: Exception) {
            //a failure while attaching the tooltip is only logged
            Crashlytics.log("MainFragment: Exception attaching ToolTipRelativeLayout and tooltip for bottom navigation bar")
            Crashlytics.logException(exception)
            Logger.error(exception, "MainFragment: Exception attaching ToolTipRelativeLayout and tooltip for bottom navigation bar")
        }
    }

    /*
     *returns the current visible tab
     */
    public fun currentPageName(): String {
        // Reads the bar position directly, without the positions lookup that openPage uses; a
        // value outside 0 to 4 yields an empty string.
        val position = bottomNavigation!!.currentPosition
        return when (position) {
            0 -> "chats"
            1 -> "contacts"
            2 -> "feeds"
            3 -> "discovers"
            4 -> "me"
            else -> ""
        }

    }

    internal fun openPage(position: Int) {
        // A finishing activity or detached fragment skips the whole page switch; activity!! throws
        // if the fragment is not attached.
        if(activity!!.isFinishing || isDetached) {
            Logger.debug("MainFragment:Skip openToPage as the screen is invalid")
            return
        }
        val fragment: MonitoredFragment?
        val tabType = bottomNavigation!!.positions[position]
        // The switch is on tab type, not position; every case except chats records its tracker
        // event before creating the fragment.
        when (tabType) {
            0 -> {
                fragment = ChatTabsFragment()
                chatsSelected = true
            }
            1 -> {
                tracker.initialize(TopNavEvents.contactsTab)
                fragment = ContactsFragment()
            }
            2 -> {
                tracker.initialize(TopNavEvents.feedsEntrance)
                fragment = UpdatesFragment()
            }
            3 -> {
                discoverSelected = true
                tracker.initialize(TopNavEvents.discoverTab)
                fragment = ServicesFragment()
            }
            4 -> {
                tracker.initialize(TopNavEvents.meTab)
                fragment = MeTabFragment()
            }
            else -> {
                Logger.error("MainFragment:unknown postion in openToPage:" + position)
                fragment = null
            }
        }
        Logger.debug("MainFragment:openToPage->position:" + position)
        val currentFragment = fragmentManager!!.findFragmentById(R.id.fragment_container)
        // Replaces when the container is empty or holds another class; reselecting the shown tab,
        // e.g. contacts over ContactsFragment, refreshes it instead.
        if (fragment == null || currentFragment == null
                || currentFragment::class.java.canonicalName != fragment::class.java.canonicalName) {
            try {
                    // Unlike the first commitAllowingStateLoss, commit throws
                    // IllegalStateException once state is saved, and the catch below logs it.
                    fragmentManager!!
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment!!)
                            .commit()
                    // After a switch the splat is cleared for tab types 1, 2 and 3; chats and me
                    // keep theirs.
                    if (tabType != 0 && tabType != 4) {
                        setBadgeSplat(tabType, false)
                    }

            } catch (e: IllegalStateException) {
                //If the user isn't allowed to commit fragment transactions
                //we skip opening the requested page.
                //IllegalStateException is the expected exception in this case.
                Crashlytics.log("MainFragment: crash while performing fragment transaction in openToPage ")
                Crashlytics.logException(e)
                Logger.error(e, "MainFragment: crash while performing fragment transaction in openToPage ")
            }
        } else if (currentFragment is MonitoredFragment) {
            (currentFragment as MonitoredFragment).refreshContent()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    public fun selectTab(position: Int) {
        if (position >= 0) {
            // Negative positions are ignored; bottomNavigation must already be set by
            // onViewCreated.
            bottomNavigation!!.setCurrentItem(position)
        }
    }

    /**
     * Shows or hides the splat on the tab item at the given position.
     */
    public fun setBadgeSplat(position: Int, addPingToBBMSplat: Boolean) {
        if (bottomNavigation != null) {
            bottomNavigation!!.getItemView(position).setSplat(addPingToBBMSplat)
        }
    }

    public fun setDiscoverBadgeVisible(visible: Boolean) {
        // Only true has an effect, and it hides item 3; false leaves the item as it is.
        if (visible) {
            // item 3 is the discover tab
            bottomNavigation!!.getItemView(3).visibility = View.GONE
        }
    }
}
