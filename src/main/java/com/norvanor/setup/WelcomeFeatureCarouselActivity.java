/*
 * Runs a welcome carousel of feature slides that advances on its own until the user touches it,
 * then leads to phone sign-up from the start button. Scrolling drives a shared
 * FeatureCarouselState. Its view field points back at this activity and its interpolators shape
 * how the title and description fade. Its isRunning flag, set on the first touch and saved across
 * recreation, stops further auto-advance. Auto-advance posts a runnable after five seconds that
 * fake-drags the pager one page width over 600 ms and then reposts itself.
 */
package com.norvanor.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.views.PagerIndicatorView;
import com.norvanor.util.TaskExecutor;

public class WelcomeFeatureCarouselActivity extends SetupBaseActivity implements SetupViewContract.SetupView {
    /**
     * Delay in milliseconds before each auto-advance step; each step that scrolls reposts itself
     * with this delay.
     */
    private final int autoAdvanceDelayMs = 5000;
    private final int animationDurationMs = 600;
    /**
     * Bundle key for whether the user has touched the carousel, so a recreated activity keeps
     * auto-advance off after a touch.
     */
    private final String interactedStateKey = "ss.has.user.interacted";
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final AutoAdvanceRunnable autoAdvanceRunnable = new AutoAdvanceRunnable();
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            final FeatureCarouselState presenter = carouselPresenter;
            // Pager positions are reduced by the feature count; e.g. with 4 features, position 9
            // maps to slide 1.
            final int actualPosition = position % pagerAdapter.getFeatureCount();
            float progress;
            int slideIndex = actualPosition; // Targeted slide is the one on the left
            // Past halfway the right slide fades in: offset 0.75 feeds (0.75 - 0.5) * 2 = 0.5 to
            // the accelerate interpolator. Below halfway, offset 0.25 gives 1 minus the decelerate
            // value at 0.5, so the text fades out toward the midpoint and back in after it.
            if (positionOffset > .5f) {
                // Adjust the targeted slide and set progress based on remaining width
                slideIndex++; // Target is the slide on the right
                progress = presenter.accelerateInterpolator.getInterpolation((positionOffset - .5f) * 2);
            } else {
                // While less than the halfway point, decrease progress
                progress = 1f - presenter.decelerateInterpolator.getInterpolation(positionOffset * 2);
            }

            final String label = presenter.view.getLabel(slideIndex);
            final String hint = presenter.view.getHint(slideIndex);

            // A null title leaves the shown text in place, and the comparison keeps the text from
            // being reset on every scroll frame.
            if (label != null && !label.equals(presenter.view.getDescription())) {
                presenter.view.showMessage(label, hint);
            }
            // Text changes only when a new slide is reached; alpha follows the scroll progress
            presenter.view.setProgress(progress);
            // The indicator gets a fractional position; e.g. position 9 with 4 features and offset
            // 0.3 gives 1.3.
            mPagerIndicatorView.setProgress(position % pagerAdapter.getFeatureCount() + positionOffset);
        }
    };

    private FeatureCarouselAdapter pagerAdapter;

    /**
     * Not assigned in this class; it is read after the inject call in onCreate, as handler is.
     */
    FeatureCarouselState carouselPresenter;
    @BindView(R.id.vp_carousel)
    ViewPager mCarouselViewPager;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_description)
    TextView mDescriptionTextView;
    @BindView(R.id.pager_indicator_view)
    PagerIndicatorView mPagerIndicatorView;

    TaskExecutor handler;

    private final ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(final View page, final float position) {
            // fade items based on their position in the view pager
            final float opacity = 1f - Math.abs(position);
            // Opacity applies only to pages within one page width of centre; e.g. position -0.4
            // gives alpha 0.6.
            if (position < -1f || position > 1f) {
                // Leave pages outside the visible range untouched
                return;
            }
            page.setAlpha(opacity);
        }
    };

    private ValueAnimator animator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        // bind assigns mCarouselViewPager and the text views, so it must come before the pager is
        // set up below.
        ButterKnife.bind(this);
        mCarouselViewPager.addOnPageChangeListener(pageChangeListener);
        mCarouselViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final FeatureCarouselState presenter = carouselPresenter;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first touch marks the user as interacting and removes any pending
                    // auto-advance through showContent. If the fake-drag animation is running, it
                    // is cancelled through setLoading(true).
                    if (!presenter.isRunning) {
                        presenter.isRunning = true;
                        presenter.view.showContent();
                        if (presenter.view.isComplete()) {
                            presenter.view.setLoading(true);
                        }
                    }
                    break;
                default:
                    // ignore
                }
                // The event is still handed to the pager so manual swipes keep working.
                return v.onTouchEvent(event);
            }
        });
        pagerAdapter = new FeatureCarouselAdapter(this);
        mCarouselViewPager.setAdapter(pagerAdapter);
        mCarouselViewPager.setPageTransformer(false, pageTransformer);
        final int startPosition;
        final int count = pagerAdapter.getCount();
        // Starting in the middle of the adapter range leaves room to swipe both ways; e.g. a count
        // of 100 starts at item 50.
        startPosition = count / 2;
        mCarouselViewPager.setCurrentItem(startPosition);

        // Without saved state the carousel starts as untouched, so auto-advance may run.
        final boolean hasInteracted = savedInstanceState != null && savedInstanceState.getBoolean(interactedStateKey, false);
        carouselPresenter.view = this;
        carouselPresenter.isRunning = hasInteracted;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_welcome_feature_carousel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleAutoAdvance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes pending auto-advance. If the animation is running, setLoading(false) ends it,
        // and its end listener finishes the fake drag so the pager is not left mid-drag.
        showContent();
        if (isComplete()) {
            setLoading(false);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(interactedStateKey, carouselPresenter.isRunning);
    }

    private void scheduleAutoAdvance() {
        // Removed again by showContent on touch or pause.
        handler.postDelayed(autoAdvanceRunnable, autoAdvanceDelayMs);
    }

    @OnClick(R.id.btStart)
    public void onStartButtonClicked() {
        carouselPresenter.view.finishView();

    }

    @Override
    public void showContent() {
        handler.remove(autoAdvanceRunnable);
    }

    @Override
    public void setLoading(final boolean loading) {
        if (loading) {
            // Callers reach this only while isComplete is true, so animator is not null. cancel
            // stops at the current frame and end jumps to the full page width; both reach the end
            // listener, which finishes the fake drag.
            animator.cancel();
        } else {
            animator.end();
        }
    }

    @Override
    public boolean isComplete() {
        // True only while the auto-advance animation runs; false before the first step, when
        // animator is null.
        return animator != null && animator.isRunning();
    }

    @Override
    public String getLabel(final int position) {
        return pagerAdapter.getFeatureTitle(position);
    }

    @Override
    public String getHint(final int position) {
        return pagerAdapter.getFeatureDescription(position);
    }

    @Override
    public CharSequence getDescription() {
        return mTitleTextView.getText();
    }

    @Override
    public void showMessage(final String label, final String explainer) {
        mTitleTextView.setText(label);
        mDescriptionTextView.setText(explainer);
    }

    @Override
    public void setProgress(final float progress) {
        mTitleTextView.setAlpha(progress);
        mDescriptionTextView.setAlpha(progress);
    }

    @Override
    public void finishView() {
        Logger.info("Start Button Clicked");
        // Sign-up is opened on top of the carousel; this activity is not finished.
        final Intent startSignUp = new Intent(this, PhoneSignUpActivity.class);
        startActivity(startSignUp);
    }

    /**
     * Runs the carousel's auto-scroll animation and schedules the next one.
     */
    public final class AutoAdvanceRunnable implements Runnable {

        @Override
        public void run() {
            final boolean canScroll;

            final FeatureCarouselState presenter = carouselPresenter;

            // After a touch, the step neither scrolls nor reposts itself, which ends the
            // auto-advance chain.
            if (presenter.isRunning) {
                canScroll = false;
            } else {
                final int currentItem = mCarouselViewPager.getCurrentItem();
                // Also stops at the last adapter item, where there is no page to the right; e.g. a
                // count of 100 stops at item 99.
                canScroll = currentItem >= 0 && currentItem < pagerAdapter.getCount() - 1;
            }

            if (canScroll) {
                // A previous animation still running is ended first, and its end listener finishes
                // its fake drag before a new one begins.
                if (WelcomeFeatureCarouselActivity.this.isComplete()) {
                    animator.end();
                }

                // Animates from 0 to the pager width in pixels, one page. Each update drags by the
                // negative change since the last frame; e.g. values 0, 120, 300 give drags of -120
                // and -180, moving content left toward the next page.
                animator = ValueAnimator.ofInt(0, mCarouselViewPager.getWidth());

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mCarouselViewPager.isFakeDragging()) {
                            mCarouselViewPager.endFakeDrag();
                        }
                    }
                });

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private int previousValue;

                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final int value = (Integer) animation.getAnimatedValue();
                        final int delta = value - previousValue;
                        previousValue = value;
                        if (mCarouselViewPager.isFakeDragging()) {
                            mCarouselViewPager.fakeDragBy(-delta);
                        }
                    }
                });

                animator.setDuration(animationDurationMs);
                animator.setInterpolator(interpolator);

                // The update listener drags only while fake dragging, so once the drag has ended
                // the remaining frames move nothing.
                if (!mCarouselViewPager.isFakeDragging()) {
                    mCarouselViewPager.beginFakeDrag();
                }
                animator.start();

                // Reposts only after a scroll, so auto-advance stops at the last item or after a
                // touch.
                scheduleAutoAdvance();
            }
        }
    }
}
