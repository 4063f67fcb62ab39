package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.timeline.TimelineRepository;

/**
 * Builds a new TimelineRepository each call from a BbmdsModel, a RemoteConfig and a TokenSource$2
 * bound to the module.
 */
public final class TimelineFactory
  implements dagger.internal.Factory<TimelineRepository>
{
  private final javax.inject.Provider<BbmdsModel> configProvider;
  private final TokenSource module;
  private final javax.inject.Provider<RemoteConfig> sessionProvider;
  
  /**
   * Field names differ from their types: configProvider supplies BbmdsModel and sessionProvider
   * supplies RemoteConfig.
   */
  private TimelineFactory(TokenSource paramTokenSource, javax.inject.Provider<BbmdsModel> paramConfigProvider, javax.inject.Provider<RemoteConfig> paramSessionProvider)
  {
    assert (paramTokenSource != null);
    module = paramTokenSource;
    assert (paramConfigProvider != null);
    configProvider = paramConfigProvider;
    assert (paramSessionProvider != null);
    sessionProvider = paramSessionProvider;
  }
  
  public static dagger.internal.Factory<TimelineRepository> create(TokenSource paramTokenSource, javax.inject.Provider<BbmdsModel> paramConfigProvider, javax.inject.Provider<RemoteConfig> paramSessionProvider)
  {
    return new TimelineFactory(paramTokenSource, paramConfigProvider, paramSessionProvider);
  }
  
  @Override
  public final TimelineRepository get()
  {
    TokenSource localTokenSource = module;
    // Providers are queried in constructor-argument order, once per get().
    BbmdsModel localBbmdsModel = configProvider.get();
    RemoteConfig localRemoteConfig = sessionProvider.get();
    return dagger.internal.Preconditions.checkNotNull(new TimelineRepository(localBbmdsModel, localRemoteConfig, new TokenSource.TokenProvider(localTokenSource)), "Cannot return null from a non-@Nullable @Provides method");
  }
}
