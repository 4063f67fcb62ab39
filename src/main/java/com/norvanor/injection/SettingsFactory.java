/*
 * Binds ChannelRepository to the HttpChannelManager from hubProvider, returning that object
 * directly. HttpChannelManager must therefore be assignable to ChannelRepository.
 */
package com.norvanor.injection;

import com.norvanor.channel.ChannelRepository;
import com.norvanor.channel.HttpChannelManager;

public final class SettingsFactory
  implements dagger.internal.Factory<ChannelRepository>
{
  private final javax.inject.Provider<HttpChannelManager> hubProvider;
  private final AssetsModule module;
  
  private SettingsFactory(AssetsModule module, javax.inject.Provider<HttpChannelManager> hubProvider)
  {
    assert (module != null);
    this.module = module;
    assert (hubProvider != null);
    this.hubProvider = hubProvider;
  }
  
  public static dagger.internal.Factory<ChannelRepository> create(AssetsModule module, javax.inject.Provider<HttpChannelManager> hubProvider)
  {
    return new SettingsFactory(module, hubProvider);
  }
  
  @Override
  public final ChannelRepository get()
  {
    // No wrapping or caching takes place: each call returns whatever hubProvider.get() yields, and
    // a null there throws NullPointerException with the message.
    return dagger.internal.Preconditions.checkNotNull(hubProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
