/*
 * Hosts a three-page channels screen: a ViewPager fed by ChannelsPagerAdapter and linked to a
 * BbmTablayout tab strip. onViewCreated builds the adapter on the child fragment manager and wires
 * the strip to the pager with this fragment as its tab click listener. It then opens the page
 * named by the activity intent. A tab click calls refreshTab, which finds the live child fragments
 * of that page's class and asks them to refresh. onDetach drops the views and the adapter, so the
 * public methods check for null before doing anything.
 */
package com.norvanor.bali.ui.channels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.bali.ui.main.BbmTablayout;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.bali.ui.main.drawer.ReversiblePagerAdapter;
import com.norvanor.ui.fragments.ChannelNotificationsFragment;
import com.norvanor.ui.fragments.ChannelsGridFragment;
import com.norvanor.ui.fragments.DiscoverChannelsFragment;
import com.norvanor.util.UiUtils;

import java.util.List;

public final class ChannelsMainFragment extends Fragment implements BbmTablayout.TabClickListener {
    BbmTablayout tabStrip;
    ViewPager viewPager;
    ChannelsPagerAdapter pagerAdapter;

    @Override // android.support.v4.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        return inflater.inflate(R.layout.fragment_channels_main, container, false);
    }

    @Override // android.support.v4.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewPager = (ViewPager) view.findViewById(R.id.channels_main_viewpager);
        this.tabStrip = (BbmTablayout) view.findViewById(R.id.channel_main_tabstrip);
        UiUtils.forceLtrTabLayout(this.tabStrip);
        // The child fragment manager makes this fragment the owner of the page fragments, and
        // refreshTab later searches that same manager for them.
        this.pagerAdapter = new ChannelsPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        Intent intent = getActivity().getIntent();
        // A missing intent, missing extras or a missing key all give page 0, so the first page
        // opens by default.
        int pageNumber = (intent == null || intent.getExtras() == null) ? 0 : intent.getExtras().getInt("Open Channel with selected page", 0);
        this.tabStrip.setViewPager(this.viewPager);
        this.tabStrip.setViewClickListener(this);
        // selectTab runs last, once the adapter, the strip link and the click listener are all in
        // place.
        selectTab(pageNumber);
    }

    @Override // android.support.v4.app.Fragment
    public final void onDetach() {
        super.onDetach();
        // Clearing the views and nulling the references makes any later selectTab or refreshTab
        // call a no-op instead of touching detached views.
        this.tabStrip.removeAllViews();
        this.viewPager.removeAllViews();
        this.tabStrip = null;
        this.viewPager = null;
        this.pagerAdapter = null;
    }

    /**
     * Negative page numbers and calls made after onDetach are ignored. The index goes through
     * reverseIfRtl before use, and the page switches without a scroll animation.
     */
    public final void selectTab(int pageNumber) {
        if (this.viewPager != null && this.pagerAdapter != null && pageNumber >= 0) {
            this.viewPager.setCurrentItem(this.pagerAdapter.reverseIfRtl(pageNumber), false);
        }
    }

    /**
     * Maps the clicked tab position through reverseIfRtl to a page class, then calls
     * refreshContent on every child fragment that is an instance of it. For example, page 1
     * refreshes each ChannelsGridFragment present. Each match is cast to MonitoredFragment.
     */
    @Override // com.norvanor.bali.ui.main.BbmTablayout.TabClickListener
    public final void refreshTab(int position) {
        if (this.viewPager != null && this.pagerAdapter != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null) {
                    // If the mapped index falls outside 0 to 2, MonitoredFragment stays as the
                    // class, so every MonitoredFragment child gets refreshed.
                    Class<?> aClass = MonitoredFragment.class;
                    switch (this.pagerAdapter.reverseIfRtl(position)) {
                        case 0:
                            aClass = DiscoverChannelsFragment.class;
                            break;
                        case 1:
                            aClass = ChannelsGridFragment.class;
                            break;
                        case 2:
                            aClass = ChannelNotificationsFragment.class;
                            break;
                    }
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (aClass.isInstance(fragment)) {
                            ((MonitoredFragment) fragment).refreshContent();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every lookup in this adapter passes its index through reverseIfRtl first, so a given tab
     * index gets the same page, selector drawable, badge view and label.
     */
    public final class ChannelsPagerAdapter extends ReversiblePagerAdapter {
        private final int count = 3;

        @Override
        public final int getCount() {
            return this.count;
        }

        public ChannelsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // Negative positions and positions above 3 return null. Any other position whose
            // mapped value is not 0, 1 or 2 falls to the default and gets a
            // DiscoverChannelsFragment.
            if (position > 3 || position < 0) {
                return null;
            }
            switch (reverseIfRtl(position)) {
                case 0:
                    return new DiscoverChannelsFragment();
                case 1:
                    return new ChannelsGridFragment();
                case 2:
                    return new ChannelNotificationsFragment();
                default:
                    return new DiscoverChannelsFragment();
            }
        }

        @Override
        public final int getPageTitleRes(int index) {
            switch (reverseIfRtl(index)) {
                case 1:
                    return R.drawable.channel_main_tab_selector_mychannel;
                case 2:
                    return R.drawable.channel_main_tab_selector_notifications;
                default:
                    return R.drawable.channel_main_tab_selector_discover;
            }
        }

        @Override
        public final View createPageView(int index) {
            // The inflater comes from the enclosing fragment's context, so this needs the fragment
            // attached. The views below are inflated with a null parent, so the root's layout
            // parameters are not applied.
            LayoutInflater inflater = (LayoutInflater) ChannelsMainFragment.this.getContext().getSystemService("layout_inflater");
            switch (reverseIfRtl(index)) {
                case 1:
                    return inflater.inflate(R.layout.channel_mychannel_tab_badge_view, null);
                case 2:
                    return inflater.inflate(R.layout.channel_notifications_tab_badge_view, null);
                default:
                    return inflater.inflate(R.layout.channel_discover_tab_badge_view, null);
            }
        }

        @Override
        public final int getPageIconRes(int index) {
            switch (reverseIfRtl(index)) {
                case 0:
                    return R.string.nav_channels_tab_discover;
                case 1:
                    return R.string.nav_channels_tab_my_channels;
                case 2:
                    return R.string.nav_channels_tab_notifications;
                default:
                    return -1;
            }
        }
    }
}
