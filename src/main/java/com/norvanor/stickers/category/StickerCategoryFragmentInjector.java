package com.norvanor.stickers.category;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the fragment's presenter, store and tracker fields from their providers; a null fragment is
 * rejected with NullPointerException.
 */
public final class StickerCategoryFragmentInjector
    implements MembersInjector<StickerCategoryListFragment> {
  private final Provider<StickerCategoryPresenter> presenterProvider;
  private final Provider<BbmdsModel> storeProvider;
  private final Provider<EventTracker> trackerProvider;

  private StickerCategoryFragmentInjector(Provider<StickerCategoryPresenter> paramProvider, Provider<BbmdsModel> paramProvider1, Provider<EventTracker> paramProvider2) {
    // These asserts run only when assertions are enabled.
    assert (paramProvider != null);
    presenterProvider = paramProvider;
    assert (paramProvider1 != null);
    storeProvider = paramProvider1;
    assert (paramProvider2 != null);
    trackerProvider = paramProvider2;
  }

  public static MembersInjector<StickerCategoryListFragment> create(Provider<StickerCategoryPresenter> paramProvider, Provider<BbmdsModel> paramProvider1, Provider<EventTracker> paramProvider2) {
    return new StickerCategoryFragmentInjector(paramProvider, paramProvider1, paramProvider2);
  }

  @Override
  public final void injectMembers(StickerCategoryListFragment paramStickerCategoryListFragment) {
    if (paramStickerCategoryListFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    paramStickerCategoryListFragment.presenter = presenterProvider.get();
    paramStickerCategoryListFragment.store = storeProvider.get();
    paramStickerCategoryListFragment.tracker = trackerProvider.get();
  }
}
