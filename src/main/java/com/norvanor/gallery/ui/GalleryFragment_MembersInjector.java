package com.norvanor.gallery.ui;

import com.norvanor.gallery.state.GalleryLoader;
import com.norvanor.gallery.state.GalleryState;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.ObservableValue;

/**
 * Each injection fills presenter, state and messagesPresenter from the three providers.
 */
public final class GalleryFragment_MembersInjector implements a.a_2 {
  private final javax.a.a_2<GalleryLoader> modelProvider;

  private final javax.a.a_2<ObservableValue<GalleryState>> cacheProvider;

  private final javax.a.a_2<SafeValidator> messageStoreProvider;

  @Override
  public final void a(Object mGalleryFragmentObject) {
    // Casting null succeeds in Java, so the null check below is still reached for a null argument.
    final GalleryFragment mGalleryFragment = (GalleryFragment) mGalleryFragmentObject;

    if (mGalleryFragmentObject == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A value is requested from the provider on every injection. Whether it is shared or new
    // depends on the provider.
    mGalleryFragment.presenter = modelProvider.a();
    mGalleryFragment.state = cacheProvider.a();
    mGalleryFragment.messagesPresenter = messageStoreProvider.a();
  }

  private GalleryFragment_MembersInjector(javax.a.a_2<GalleryLoader> modelProvider,
      javax.a.a_2<ObservableValue<GalleryState>> cacheProvider,
      javax.a.a_2<SafeValidator> messageStoreProvider) {
    // These checks run only with assertions enabled. Otherwise a null provider is accepted and
    // fails later, when injecting.
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert messageStoreProvider != null;
    this.messageStoreProvider = messageStoreProvider;
  }

  /**
   * The constructor is private, so this factory is the only way in.
   */
  public static a.a_2<GalleryFragment> create(
      javax.a.a_2<GalleryLoader> modelProvider,
      javax.a.a_2<ObservableValue<GalleryState>> cacheProvider,
      javax.a.a_2<SafeValidator> messageStoreProvider) {
    return new GalleryFragment_MembersInjector(modelProvider, cacheProvider, messageStoreProvider);
  }
}
