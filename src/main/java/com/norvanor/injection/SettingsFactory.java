package com.norvanor.injection;

import com.norvanor.channel.ChannelRepository;
import com.norvanor.channel.HttpChannelManager;

/**
 * Binds ChannelRepository to the HttpChannelManager from hubProvider, returned as is; changing the
 * implementation means changing that binding.
 */
public final class SettingsFactory
  implements dagger.internal.Factory<ChannelRepository>
{
  private final javax.inject.Provider<HttpChannelManager> hubProvider;
  private final AssetsModule module;
  
  /**
   * A null argument is caught only when assertions are enabled.
   */
  private SettingsFactory(AssetsModule paramAssetsModule, javax.inject.Provider<HttpChannelManager> paramHubProvider)
  {
    assert (paramAssetsModule != null);
    module = paramAssetsModule;
    assert (paramHubProvider != null);
    hubProvider = paramHubProvider;
  }
  
  public static dagger.internal.Factory<ChannelRepository> create(AssetsModule paramAssetsModule, javax.inject.Provider<HttpChannelManager> paramHubProvider)
  {
    return new SettingsFactory(paramAssetsModule, paramHubProvider);
  }
  
  @Override
  public final ChannelRepository get()
  {
    return dagger.internal.Preconditions.checkNotNull(hubProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
