/*
 * Binds AssetTokenApi by returning the BusAssetUploader from authProvider unchanged after a null
 * check. The stored module plays no part in get().
 */
package com.norvanor.injection;

import com.norvanor.assetssharing.AssetTokenApi;
import com.norvanor.assetssharing.BusAssetUploader;

public final class AssetsManagerFactory
  implements dagger.internal.Factory<AssetTokenApi>
{
  private final javax.inject.Provider<BusAssetUploader> authProvider;
  private final AssetsModule module;
  
  private AssetsManagerFactory(AssetsModule module, javax.inject.Provider<BusAssetUploader> authProvider)
  {
    // Java assertions run only when enabled, so without them a null argument is stored and
    // surfaces later.
    assert (module != null);
    this.module = module;
    assert (authProvider != null);
    this.authProvider = authProvider;
  }
  
  public static dagger.internal.Factory<AssetTokenApi> create(AssetsModule module, javax.inject.Provider<BusAssetUploader> authProvider)
  {
    return new AssetsManagerFactory(module, authProvider);
  }
  
  @Override
  public final AssetTokenApi get()
  {
    // BusAssetUploader must be assignable to AssetTokenApi for this return to compile. A null from
    // authProvider throws NullPointerException with the message.
    return dagger.internal.Preconditions.checkNotNull(authProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
