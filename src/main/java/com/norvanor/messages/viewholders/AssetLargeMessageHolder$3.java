package com.norvanor.messages.viewholders;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the view height on each animation frame.
 */
public final class AssetLargeMessageHolder$3 implements ValueAnimator.AnimatorUpdateListener {
  final AssetLargeMessageHolder holder;
  final View view;

  public AssetLargeMessageHolder$3(final AssetLargeMessageHolder p_, final View view_) {
    holder = p_;
    view = view_;
  }

  @Override
  public void onAnimationUpdate(final ValueAnimator animator) {
    // The animated value must be an Integer, so the animator must be int-valued or this cast
    // throws.
    final int height = (Integer) animator.getAnimatedValue();
    final ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = height;
    view.setLayoutParams(params);
    view.requestLayout();
  }
}
