package com.norvanor.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

final class SlideInAnimationListener implements Animation.AnimationListener {
    final ChatTabsFragment fragment;

    SlideInAnimationListener(ChatTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * The container turns VISIBLE as the slide-in starts. The toolbar shadow is hidden
     * while the tab bar shows and is restored by SlideOutAnimationListener.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        if (this.fragment.toolbarShadow != null) {
            this.fragment.toolbarShadow.setVisibility(View.GONE);
        }
        this.fragment.tabLayoutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
