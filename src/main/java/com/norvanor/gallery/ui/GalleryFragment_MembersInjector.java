/*
 * Fills the injected fields of a GalleryFragment from three providers. create builds the injector,
 * and each injectMembers call asks every provider for a value and assigns it to the fragment's
 * presenter, state and messagesPresenter fields.
 */
package com.norvanor.gallery.ui;

import com.norvanor.gallery.state.GalleryLoader;
import com.norvanor.gallery.state.GalleryState;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.ObservableValue;

public final class GalleryFragment_MembersInjector implements dagger.MembersInjector {
  private final javax.inject.Provider<GalleryLoader> modelProvider;

  private final javax.inject.Provider<ObservableValue<GalleryState>> cacheProvider;

  private final javax.inject.Provider<SafeValidator> messageStoreProvider;

  @Override
  public final void injectMembers(Object mGalleryFragmentObject) {
    final GalleryFragment mGalleryFragment = (GalleryFragment) mGalleryFragmentObject;

    // A null target ends in a NullPointerException before any provider is asked for a value.
    if (mGalleryFragmentObject == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a new get() from every provider, so whether fragments share an instance
    // depends on the provider.
    mGalleryFragment.presenter = modelProvider.get();
    mGalleryFragment.state = cacheProvider.get();
    mGalleryFragment.messagesPresenter = messageStoreProvider.get();
  }

  private GalleryFragment_MembersInjector(javax.inject.Provider<GalleryLoader> modelProvider,
      javax.inject.Provider<ObservableValue<GalleryState>> cacheProvider,
      javax.inject.Provider<SafeValidator> messageStoreProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside injectMembers.
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert messageStoreProvider != null;
    this.messageStoreProvider = messageStoreProvider;
  }

  public static dagger.MembersInjector<GalleryFragment> create(
      javax.inject.Provider<GalleryLoader> modelProvider,
      javax.inject.Provider<ObservableValue<GalleryState>> cacheProvider,
      javax.inject.Provider<SafeValidator> messageStoreProvider) {
    return new GalleryFragment_MembersInjector(modelProvider, cacheProvider, messageStoreProvider);
  }
}
