/*
 * Factory that wraps the RemoteConfig from its provider in a new AssetSharingFeatures on every get
 * call, so separate calls yield separate instances.
 */
package com.norvanor.assetssharing.features;

import com.norvanor.coreconfig.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetSharingFeaturesFactory
  implements Factory<AssetSharingFeatures>
{
  private final Provider<RemoteConfig> remoteConfigProvider;
  
  /**
   * Private so that callers go through create; the assert rejects a null provider only when
   * assertions are enabled.
   */
  private AssetSharingFeaturesFactory(Provider<RemoteConfig> remoteConfigProvider)
  {
    assert (remoteConfigProvider != null);
    this.remoteConfigProvider = remoteConfigProvider;
  }
  
  public static Factory<AssetSharingFeatures> create(Provider<RemoteConfig> remoteConfigProvider)
  {
    return new AssetSharingFeaturesFactory(remoteConfigProvider);
  }
  
  @Override
  public final AssetSharingFeatures get()
  {
    return new AssetSharingFeatures(remoteConfigProvider.get());
  }
}
