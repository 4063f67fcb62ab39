package com.norvanor.ui.fragments;

import android.view.View;
import android.view.animation.Animation;

final class SlideOutAnimationListener implements Animation.AnimationListener {
    final ChatTabsFragment fragment;

    SlideOutAnimationListener(ChatTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The container is set GONE when the slide-out starts. ToolbarSlideListener and
        // onResume test for GONE to decide whether to slide back in.
        this.fragment.tabLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The shadow is null until onResume has found it.
        if (this.fragment.toolbarShadow != null) {
            this.fragment.toolbarShadow.setVisibility(View.VISIBLE);
        }
    }
}
