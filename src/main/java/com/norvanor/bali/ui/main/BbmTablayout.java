package com.norvanor.bali.ui.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanor.R;
import com.norvanor.bali.ui.main.drawer.ReversiblePagerAdapter;

/**
 * A strip of tabs over a ViewPager: one tab view per page, built by the pager's
 * ReversiblePagerAdapter. Tapping a tab shows its page; tapping the tab of the page already shown
 * asks the listener to refresh that page. The tab of the current page is selected.
 */
public class BbmTablayout extends LinearLayout {
    private ViewPager viewPager;
    private TabClickListener listener;

    public interface TabClickListener {
        void refreshTab(int position);
    }

    public BbmTablayout(Context context) {
        super(context);
    }

    public BbmTablayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setViewClickListener(TabClickListener listener) {
        this.listener = listener;
    }

    public final void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof ReversiblePagerAdapter) {
            ReversiblePagerAdapter tabs = (ReversiblePagerAdapter) adapter;
            for (int i = 0; i < tabs.getCount(); i++) {
                final int position = i;
                View tab = tabs.createPageView(i);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewPager.getCurrentItem() == position) {
                            if (listener != null) {
                                listener.refreshTab(position);
                            }
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(pager.getCurrentItem());
    }

    /**
     * Shows or hides the notification badge (the tab_badge view) of the tab at position.
     */
    public final void setNotificationVisible(int position, boolean visible) {
        View tab = getChildAt(position);
        View badge = tab == null ? null : tab.findViewById(R.id.tab_badge);
        if (badge != null) {
            badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
