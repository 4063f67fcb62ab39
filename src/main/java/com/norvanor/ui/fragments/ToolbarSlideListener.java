package com.norvanor.ui.fragments;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Turns list scroll direction into tab-bar slides. Each direction is skipped while its own slide
 * is still flagged as in progress.
 */
final class ToolbarSlideListener implements ChatListFragment.ChatListScrollCallback {
    final ChatTabsFragment fragment;

    ToolbarSlideListener(ChatTabsFragment fragment) {
        this.fragment = fragment;
    }

    // Slides the tab bar up out of view
    @Override
    public final void onScrollDown() {
        // Skipped only when the last request was also a slide-out and animating is still set.
        if (!this.fragment.animating || this.fragment.containerShown != true) {
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-this.fragment.tabLayoutContainer.getHeight()));
            anim.setAnimationListener(new SlideOutAnimationListener(this.fragment));
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateInterpolator(2.0f));
            this.fragment.tabLayoutContainer.startAnimation(anim);
            this.fragment.containerShown = true;
            this.fragment.animating = true;
        }
    }

    // Brings the tab bar back when it is hidden
    @Override
    public final void onScrollUp() {
        if (!this.fragment.animating || this.fragment.containerShown != false) {
            // The slide-in runs only when the bar is hidden, but both flags are updated
            // either way.
            if (this.fragment.tabLayoutContainer.getVisibility() == View.GONE) {
                this.fragment.showTabBar();
            }
            this.fragment.containerShown = false;
            this.fragment.animating = true;
        }
    }
}
