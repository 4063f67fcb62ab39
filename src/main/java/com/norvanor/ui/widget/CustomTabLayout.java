package com.norvanor.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Implementation of {@link TabLayout} that manually sets the tab width so that the tabs take up the
 * full width of the screen.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(final Context context) {
        super(context);
    }

    public CustomTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(final ViewPager viewPager) {
        // The pager must already have an adapter with at least one page.
        final int viewPagerCount = viewPager.getAdapter().getCount();
        final Context mContext = getContext();

        // display size, falling back to the display metrics when it is not known
        final int[] windowSize = new int[]{0, 0};
        final Display display = ((WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final Point size = new Point();
        display.getSize(size);
        windowSize[0] = size.x;
        windowSize[1] = size.y;

        // If getSize reports a zero dimension, fall back to the display metrics.
        if (windowSize[0] == 0 || windowSize[1] == 0) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            windowSize[0] = displayMetrics.widthPixels;
            windowSize[1] = displayMetrics.heightPixels;
        }

        // The screen width is split evenly; for example, 1080 px over 3 pages gives 360 per tab.
        final int tabWidth = windowSize[0] / viewPagerCount;
        // there's no mutators to set the tab width, so we'll use reflection
        try {
            // The field "k" is looked up by name on TabLayout itself. A failed lookup is caught
            // below and leaves the width untouched.
            final Field mTabWidth = TabLayout.class.getDeclaredField("k");
            mTabWidth.setAccessible(true);
            mTabWidth.set(this, tabWidth);
        } catch (final NoSuchFieldException e) {
            // if the field isn't found, then we'll just get standard behavior
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            // if the field doesn't allow access, then we'll just get standard behavior
            e.printStackTrace();
        }
        // The width is set before the super call, which adds the tabs from the adapter.
        super.setupWithViewPager(viewPager);
    }
}
