/*
 * Binds the carousel activity's pager, title, description and pager indicator views, plus its
 * start button. The constructor looks each view up by id, checks its type, stores it in the
 * target's fields and sends debounced button clicks to onStartButtonClicked. unbind clears those
 * fields and the listener, and may be called only once.
 */
package com.norvanor.setup;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.PagerIndicatorView;

public class WelcomeFeatureCarouselActivity_ViewBinding<T extends WelcomeFeatureCarouselActivity> implements Unbinder {

    protected T target;
    private View startButtonView;

    public WelcomeFeatureCarouselActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.mCarouselViewPager = Utils.findRequiredViewAsType(view, R.id.vp_carousel,"field \'mCarouselViewPager\'",ViewPager.class );
        target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.tv_title,"field \'mTitleTextView\'",TextView.class );
        target.mDescriptionTextView = Utils.findRequiredViewAsType(view, R.id.tv_description,"field \'mDescriptionTextView\'",TextView.class );
        target.mPagerIndicatorView = Utils.findRequiredViewAsType(view, R.id.pager_indicator_view,"field \'mPagerIndicatorView\'",PagerIndicatorView.class );
        // The view parameter is reused to hold the button, since the root is no longer needed.
        view = Utils.findRequiredView(view, R.id.btStart, "method 'onStartButtonClicked'");
        startButtonView = view;
        startButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onStartButtonClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws instead of touching
        // fields already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCarouselViewPager = null;
        target.mTitleTextView = null;
        target.mDescriptionTextView = null;
        target.mPagerIndicatorView = null;

        startButtonView.setOnClickListener(null);
        startButtonView = null;

        this.target = null;
    }
}
