/*
 * Binds the carousel activity's views and its continue-button string by resource id, and sends
 * continue-button clicks to onContinueButtonClicked through a debouncing listener. unbind() clears
 * every bound field and the click listener, and it can run only once.
 */
package com.norvanor.setup;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.PagerIndicatorView;

public class FeatureCarouselActivity_ViewBinding<T extends FeatureCarouselActivity> implements Unbinder {
    protected T target;
    /**
     * Held so that unbind() can detach the click listener.
     */
    private View target_carousel_content_mContinueButtonView;

    public FeatureCarouselActivity_ViewBinding(final T t, View source) {
        this.target = t;
        // The description string names the field in the error raised when a required view is
        // missing.
        t.mCarouselViewPager = Utils.findRequiredViewAsType(source, R.id.vp_carousel, "field 'mCarouselViewPager'", ViewPager.class);
        t.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
        t.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mDescriptionTextView'", TextView.class);
        t.mPagerIndicatorView = Utils.findRequiredViewAsType(source, R.id.pager_indicator_view, "field 'mPagerIndicatorView'", PagerIndicatorView.class);
        // One lookup serves both the field and the click binding, so the message names both.
        View b_continue = Utils.findRequiredView(source, R.id.b_continue, "field 'mContinueButton' and method 'onContinueButtonClicked'");
        t.mContinueButton = Utils.castView(b_continue, R.id.b_continue, "field 'mContinueButton'", Button.class);
        this.target_carousel_content_mContinueButtonView = b_continue;
        // DebouncingOnClickListener drops rapid repeat taps, so the activity cannot be replaced
        // twice.
        b_continue.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                t.onContinueButtonClicked();
            }
        });
        t.mLoadingProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mLoadingProgressBar'");
        t.mReportProblemView = Utils.findRequiredViewAsType(source, R.id.report_problem_view, "field 'mReportProblemView'", ReportProblemView.class);
        Resources resources = source.getResources();
        // Resolved once at bind time; unbind() does not clear it.
        t.mTextContinue = resources.getString(R.string.button_continue);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            // A second unbind() fails here because target was cleared by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.mCarouselViewPager = null;
        t.mTitleTextView = null;
        t.mDescriptionTextView = null;
        t.mPagerIndicatorView = null;
        t.mContinueButton = null;
        t.mLoadingProgressBar = null;
        t.mReportProblemView = null;
        // Removing the listener stops the button from keeping a reference to the activity after
        // unbinding.
        this.target_carousel_content_mContinueButtonView.setOnClickListener(null);
        this.target_carousel_content_mContinueButtonView = null;
        this.target = null;
    }
}
