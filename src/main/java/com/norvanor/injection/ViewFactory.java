/*
 * Dagger factory for BbmNotificationManager. get() resolves the BbmdsModel, then the GroupStore,
 * and passes both in that order to a static module method whose name does not match the returned
 * type. Nothing is cached, so reuse depends on the providers and on provideStickerPicker.
 */
package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.notifications.BbmNotificationManager;

/**
 * Builds the BbmNotificationManager via static AlaskakiModule.provideStickerPicker from a BbmdsModel and a
 * GroupStore, both fetched from their providers each call.
 */
public final class ViewFactory
  implements dagger.internal.Factory<BbmNotificationManager>
{
  /**
   * Supplies the BbmdsModel, not a config object.
   */
  private final javax.inject.Provider<BbmdsModel> configProvider;
  private final AlaskakiModule module;
  /**
   * Supplies the GroupStore; GroupStoreFactory is one factory in this package that produces that
   * type.
   */
  private final javax.inject.Provider<GroupStore> storeProvider;
  
  private ViewFactory(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<GroupStore> storeProvider)
  {
    assert (module != null);
    this.module = module;
    assert (configProvider != null);
    this.configProvider = configProvider;
    assert (storeProvider != null);
    this.storeProvider = storeProvider;
  }
  
  public static dagger.internal.Factory<BbmNotificationManager> create(AlaskakiModule module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<GroupStore> storeProvider)
  {
    return new ViewFactory(module, configProvider, storeProvider);
  }
  
  @Override
  public final BbmNotificationManager get()
  {
    // Resolved first, so if configProvider throws, storeProvider is never called.
    BbmdsModel bbmdsModel = configProvider.get();
    GroupStore groupStore = storeProvider.get();
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStickerPicker(bbmdsModel, groupStore), "Cannot return null from a non-@Nullable @Provides method");
  }
}
