/*
 * Base for fragment pager adapters whose subclasses supply the page count, views, titles and
 * icons, with a helper that mirrors page indexes under a right-to-left layout.
 */
package com.norvanor.bali.ui.main.drawer;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.norvanor.util.UiUtils;

/**
 * A pager adapter that can reverse page indexes for right-to-left layouts.
 */
public abstract class ReversiblePagerAdapter extends FragmentPagerAdapter {

    public ReversiblePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Mirrors only under an RTL layout with at least two pages: with 3 pages, index 0 maps to 2;
     * with one or zero pages the index comes back unchanged.
     */
    public final int reverseIfRtl(final int index) {
        return UiUtils.isRtlLayout() && getCount() > 0 && getCount() != 1 ?
                getCount() - 1 - index : index;
    }

    public abstract View createPageView(int index);

    public abstract int getPageTitleRes(int index);

    public abstract int getPageIconRes(int index);

    @Override
    public abstract int getCount();
}
