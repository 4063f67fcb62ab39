/*
 * Creates a new TimelineRepository on each get() from a BbmdsModel, a RemoteConfig and a
 * TokenSource.TokenProvider bound to this factory's module. The model is resolved before the
 * config, and a new TokenProvider is made per call.
 */
package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.timeline.TimelineRepository;

public final class TimelineFactory
  implements dagger.internal.Factory<TimelineRepository>
{
  /**
   * Supplies the BbmdsModel, despite its config-style name.
   */
  private final javax.inject.Provider<BbmdsModel> configProvider;
  private final TokenSource module;
  /**
   * Named sessionProvider, but it supplies the RemoteConfig passed as the second constructor
   * argument.
   */
  private final javax.inject.Provider<RemoteConfig> sessionProvider;
  
  private TimelineFactory(TokenSource module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> sessionProvider)
  {
    assert (module != null);
    this.module = module;
    assert (configProvider != null);
    this.configProvider = configProvider;
    assert (sessionProvider != null);
    this.sessionProvider = sessionProvider;
  }
  
  public static dagger.internal.Factory<TimelineRepository> create(TokenSource module, javax.inject.Provider<BbmdsModel> configProvider, javax.inject.Provider<RemoteConfig> sessionProvider)
  {
    return new TimelineFactory(module, configProvider, sessionProvider);
  }
  
  @Override
  public final TimelineRepository get()
  {
    BbmdsModel bbmdsModel = configProvider.get();
    RemoteConfig remoteConfig = sessionProvider.get();
    // TokenProvider receives the module, so this is one of the few factories here whose module
    // instance affects the result.
    return dagger.internal.Preconditions.checkNotNull(new TimelineRepository(bbmdsModel, remoteConfig, new TokenSource.TokenProvider(module)), "Cannot return null from a non-@Nullable @Provides method");
  }
}
