/*
 * Backs a tab pager with a list of titled fragments. Tabs appear in the order addItem is called,
 * and each position maps to that item's fragment and title.
 */
package com.norvanor.ui.adapters

/**
 * Pager adapter that shows one fragment per chat filter tab.
 */
class ChatFilterPagerAdapter(fragmentManager: android.support.v4.app.FragmentManager) : android.support.v4.app.FragmentPagerAdapter(fragmentManager) {
    data class ChatFilterItem(val title: String, val fragment: android.support.v4.app.Fragment)

    private val items = mutableListOf<ChatFilterItem>()

    fun addItem(item: ChatFilterItem) {
        items.add(item)
    }

    override fun getItem(position: Int): android.support.v4.app.Fragment = items[position].fragment

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
