/*
 * Supplies a ViewPager with fragments and titles from the tabs list, whose order sets each page's
 * position. Callers fill tabs directly, and the adapter reads it on each call.
 */
package com.norvanor.timeline.tabs

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class TabsAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    val tabs: MutableList<TabItem> = ArrayList()

    override fun getItem(i: Int): Fragment {
        return tabs[i].fragment
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position].title
    }

    data class TabItem(val title: String, val fragment: Fragment)

}
