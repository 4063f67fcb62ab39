/*
 * Click listener for the retry button that asks the fragment's presenter to refresh, which
 * dispatches a new Load action.
 */
package com.norvanor.stickers.category;

import android.view.View;

final class StickerCategoryRetryClickListener
    implements View.OnClickListener {
  final StickerCategoryListFragment fragment;

  StickerCategoryRetryClickListener(StickerCategoryListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.presenter.refresh();
  }
}
