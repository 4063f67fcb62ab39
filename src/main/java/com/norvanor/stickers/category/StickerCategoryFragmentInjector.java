/*
 * Dagger members injector for StickerCategoryListFragment that fills the fragment's presenter,
 * store and tracker fields from three providers on every injectMembers call. Those fields are
 * package-visible so this class can set them. They must be filled before the fragment's onCreate
 * assigns the presenter's view reference, and before onCreateView calls refresh.
 */
package com.norvanor.stickers.category;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StickerCategoryFragmentInjector
    implements MembersInjector<StickerCategoryListFragment> {
  private final Provider<StickerCategoryPresenter> presenterProvider;
  private final Provider<BbmdsModel> storeProvider;
  private final Provider<EventTracker> trackerProvider;

  private StickerCategoryFragmentInjector(Provider<StickerCategoryPresenter> presenterProvider, Provider<BbmdsModel> storeProvider, Provider<EventTracker> trackerProvider) {
    assert (presenterProvider != null);
    this.presenterProvider = presenterProvider;
    assert (storeProvider != null);
    this.storeProvider = storeProvider;
    assert (trackerProvider != null);
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<StickerCategoryListFragment> create(Provider<StickerCategoryPresenter> presenterProvider, Provider<BbmdsModel> storeProvider, Provider<EventTracker> trackerProvider) {
    return new StickerCategoryFragmentInjector(presenterProvider, storeProvider, trackerProvider);
  }

  @Override
  public final void injectMembers(StickerCategoryListFragment stickerCategoryListFragment) {
    // A null fragment fails at once with a clear NullPointerException instead of failing at the
    // first field write.
    if (stickerCategoryListFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    stickerCategoryListFragment.presenter = presenterProvider.get();
    stickerCategoryListFragment.store = storeProvider.get();
    stickerCategoryListFragment.tracker = trackerProvider.get();
  }
}
