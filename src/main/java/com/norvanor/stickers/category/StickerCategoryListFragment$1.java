package com.norvanor.stickers.category;

import android.view.View;

/**
 * Retry button handler; it requests another load through the presenter.
 */
final class StickerCategoryListFragment$1
    implements View.OnClickListener {
  final StickerCategoryListFragment fragment;

  StickerCategoryListFragment$1(StickerCategoryListFragment paramStickerCategoryListFragment) {
    fragment = paramStickerCategoryListFragment;
  }

  @Override
  public final void onClick(View paramView) {
    fragment.presenter.refresh();
  }
}
