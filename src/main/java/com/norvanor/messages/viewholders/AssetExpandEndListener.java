/*
 * Finishes the expand animation of a large asset message. When the animation ends, the view's
 * fixed height is released, the holder's body loader is told that its content changed, and its
 * pending load is cancelled.
 */
package com.norvanor.messages.viewholders;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.ui.animation.AnimatorAdapter;
import com.norvanor.ui.messages.attachments.BodyLoader;

public final class AssetExpandEndListener extends AnimatorAdapter {
  final AssetLargeMessageHolder holder;
  final View view;

  public AssetExpandEndListener(final AssetLargeMessageHolder holder, final View view) {
    this.holder = holder;
    this.view = view;
  }

  @Override
  public void onAnimationEnd(final Animator animation) {
    final Activity activity = holder.getActivity();
    // When the activity is gone or finishing, nothing happens, so no layout or loader calls reach
    // a screen that is closing.
    if (activity != null && !activity.isFinishing()) {
      final ViewGroup.LayoutParams params = view.getLayoutParams();
      // WRAP_CONTENT replaces the last pixel height set by the update listener, so the view can
      // size itself to the full body from now on.
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      view.setLayoutParams(params);
      view.requestLayout();

      final BodyLoader loader = holder.assetController;
      // The content-changed callback runs before cancelLoad, so the listener is told about the new
      // size before the load is cancelled.
      loader.callback.onContentChanged();
      loader.cancelLoad();
    }
  }
}
