/*
 * Factory that builds a new BusAssetUploader on each get. It passes the current BbmdsModel,
 * RemoteConfig and TokenHolder from their providers, in that order. Nothing is cached, so every
 * call queries all three providers again.
 */
package com.norvanor.assetssharing;

import com.norvanor.assetssharing.auth.TokenHolder;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharingFactory
  implements Factory<BusAssetUploader>
{
  private final Provider<BbmdsModel> flagsProvider;
  private final Provider<RemoteConfig> settingsProvider;
  private final Provider<TokenHolder> sharingProvider;
  
  /**
   * Private so that instances are made only through create; the asserts reject null providers only
   * when Java assertions are enabled.
   */
  private SharingFactory(Provider<BbmdsModel> flagsProvider, Provider<RemoteConfig> settingsProvider, Provider<TokenHolder> sharingProvider)
  {
    assert (flagsProvider != null);
    this.flagsProvider = flagsProvider;
    assert (settingsProvider != null);
    this.settingsProvider = settingsProvider;
    assert (sharingProvider != null);
    this.sharingProvider = sharingProvider;
  }
  
  public static Factory<BusAssetUploader> create(Provider<BbmdsModel> flagsProvider, Provider<RemoteConfig> settingsProvider, Provider<TokenHolder> sharingProvider)
  {
    return new SharingFactory(flagsProvider, settingsProvider, sharingProvider);
  }
  
  @Override
  public final BusAssetUploader get()
  {
    return new BusAssetUploader(flagsProvider.get(), settingsProvider.get(), sharingProvider.get());
  }
}
