package com.norvanor.injection;

import com.norvanor.assetssharing.AssetTokenApi;
import com.norvanor.assetssharing.BusAssetUploader;

/**
 * Binds AssetTokenApi to whatever BusAssetUploader the provider returns, passed through unchanged;
 * no new object is built here.
 */
public final class AssetsManagerFactory
  implements dagger.internal.Factory<AssetTokenApi>
{
  private final javax.inject.Provider<BusAssetUploader> authProvider;
  private final AssetsModule module;
  
  /**
   * Null arguments are caught here only with assertions enabled.
   */
  private AssetsManagerFactory(AssetsModule paramAssetsModule, javax.inject.Provider<BusAssetUploader> paramAuthProvider)
  {
    assert (paramAssetsModule != null);
    module = paramAssetsModule;
    assert (paramAuthProvider != null);
    authProvider = paramAuthProvider;
  }
  
  public static dagger.internal.Factory<AssetTokenApi> create(AssetsModule paramAssetsModule, javax.inject.Provider<BusAssetUploader> paramAuthProvider)
  {
    return new AssetsManagerFactory(paramAssetsModule, paramAuthProvider);
  }
  
  @Override
  public final AssetTokenApi get()
  {
    return dagger.internal.Preconditions.checkNotNull(authProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
