/*
 * Drives each frame of a height animation for a large asset message. The animator's current value
 * becomes the view's layout height, and a relayout is requested, so the view grows frame by frame.
 */
package com.norvanor.messages.viewholders;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class AssetExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final AssetLargeMessageHolder holder;
  final View view;

  public AssetExpandUpdateListener(final AssetLargeMessageHolder holder, final View view) {
    this.holder = holder;
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(final ValueAnimator animator) {
    // The cast expects an animator built from int values. Any other value type throws
    // ClassCastException here.
    final int height = (Integer) animator.getAnimatedValue();
    final ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = height;
    view.setLayoutParams(params);
    view.requestLayout();
  }
}
