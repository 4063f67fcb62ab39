/*
 * Hosts a two-page chat screen: a ViewPager holding a messages list and a groups list, a TabLayout
 * bound to it, and a floating action button. Package-level listeners share this fragment's fields.
 * PageChangeListener swaps the button icon and restores the tab bar. FabClickListener acts by
 * page. ToolbarSlideListener, set as each list's scroll callback, slides the tab bar out and in
 * using the animating and containerShown flags.
 */
package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TopNavEvents;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.ui.FloatingActionButton;
import com.norvanor.ui.adapters.ChatFilterPagerAdapter;

public class ChatTabsFragment extends MonitoredFragment {

    private TabLayout tabLayout;
    EventTracker tracker;
    ViewPager viewPager;
    ChatFilterPagerAdapter adapter;
    FloatingActionButton fab;
    boolean containerShown;
    View tabLayoutContainer;
    View toolbarShadow;
    /**
     * Set true when ToolbarSlideListener starts a slide; cleared in the constructor and by
     * PageChangeListener when a page change brings the bar back.
     */
    boolean animating;

    public ChatTabsFragment() {
        animating = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_tab, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        tabLayoutContainer = v.findViewById(R.id.tab_layout_container);
        ChatListFragment messageFragment = createListFragment(true);
        ChatListFragment groupFragment = createListFragment(false);
        adapter = new ChatFilterPagerAdapter(getChildFragmentManager());
        // Insertion order fixes page indices: messages is page 0 and groups is page 1, which
        // updateTracker, FabClickListener and PageChangeListener rely on.
        adapter.addItem(new ChatFilterPagerAdapter.ChatFilterItem(getString(R.string.tab_messages), messageFragment));
        adapter.addItem(new ChatFilterPagerAdapter.ChatFilterItem(getString(R.string.tab_groups), groupFragment));
        viewPager.setAdapter(adapter);
        // listens for tab page changes
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        ((ChatListFragment) adapter.getItem(viewPager.getCurrentItem())).pendingListRefresh = true;
        fab = (FloatingActionButton) v.findViewById(R.id.floating_action_button);
        fab.setOnClickListener(new FabClickListener(this));
        return v;
    }

    private ChatListFragment createListFragment(boolean messages) {
        Bundle args = new Bundle();
        args.putBoolean(".extra.isMessages", messages);
        ChatListFragment fragment = new ChatListFragment();
        fragment.setArguments(args);
        fragment.scrollCallback = new ToolbarSlideListener(this);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTracker();
        resetToolbar(getString(R.string.new_nav_chats));
        // Looked up from the activity on every resume; it stays null until then, and the slide
        // listeners check for null before toggling it.
        toolbarShadow = getActivity().findViewById(R.id.default_main_toolbar_shadow);
        // A slide-out leaves the container GONE, so returning to this screen slides the bar back
        // in.
        if (tabLayoutContainer.getVisibility() == View.GONE) {
            showTabBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateTracker();
        }
    }

    final void updateTracker() {
        if (tracker != null) {
            // Skips reporting while tracker is null; page 0 maps to chatsAllTab and any other page
            // to chatsGroupTab.
            if (viewPager.getCurrentItem() == 0) {
                tracker.initialize(TopNavEvents.chatsAllTab);
            } else {
                tracker.initialize(TopNavEvents.chatsGroupTab);
            }
        }
    }

    @Override
    public final void enableMonitors() {
    }

    @Override
    public final void disableMonitors() {
    }

    @Override
    public final void refreshContent() {
        // Does nothing before onCreateView has set viewPager and adapter; otherwise each page that
        // is a MonitoredFragment refreshes itself.
        if (!(viewPager == null || adapter == null)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MonitoredFragment) {
                    ((MonitoredFragment) adapter.getItem(i)).refreshContent();
                }
            }
        }
    }

    final void showTabBar() {
        // Starts the container one full height above its place and slides it down to zero offset,
        // decelerating, over 200 ms; for a 48 px bar the start offset is -48. Before layout,
        // getHeight is 0, so there is no visible slide.
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, (float) (-tabLayoutContainer.getHeight()), 0.0f);
        anim.setAnimationListener(new SlideInAnimationListener(this));
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator(2.0f));
        tabLayoutContainer.startAnimation(anim);
    }
}
