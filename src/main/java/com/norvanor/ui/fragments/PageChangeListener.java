/*
 * Reacts to page selection in ChatTabsFragment's pager. It sets the floating button icon for the
 * page, collapses the first system-message group of the selected chat list, slides the tab bar
 * back if it is not visible, and reports the tab to the tracker. The scroll callbacks are left
 * empty.
 */
package com.norvanor.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import com.norvanor.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ChatTabsFragment fragment;

    PageChangeListener(ChatTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Page 0 is the messages page and gets the new-chat icon; every other page gets the
        // new-group icon.
        if (position == 0) {
            this.fragment.fab.setFloatingActionButtonDrawable(AppCompatResources.getDrawable(this.fragment.getContext(), R.drawable.ic_new_chat));
        } else {
            this.fragment.fab.setFloatingActionButtonDrawable(AppCompatResources.getDrawable(this.fragment.getContext(), R.drawable.ic_new_group));
        }
        Fragment item = this.fragment.adapter.getItem(position);
        if (item instanceof ChatListFragment) {
            ChatListFragment fragment = (ChatListFragment) item;
            // Collapses system-message group 0 only when its layout exists and is VISIBLE, the
            // adapter is non-empty, and the list has more than one child.
            if (!(fragment.systemMessageLayout == null || fragment.systemMessageLayout.getVisibility() != View.VISIBLE || fragment.systemMessageAdapter.isEmpty() || fragment.systemMessageList.getChildCount() <= 1)) {
                fragment.systemMessageList.collapseGroup(0);
            }
        }
        // A bar hidden by scrolling on the previous page is brought back, and animating is cleared
        // so the next scroll can slide it again.
        if (this.fragment.tabLayoutContainer.getVisibility() != View.VISIBLE) {
            this.fragment.showTabBar();
            this.fragment.animating = false;
        }
        this.fragment.updateTracker();
    }
}
