package com.norvanor.injection;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.timeline.TimelineRepository;

/**
 * Builds a new TimelineRepository each call from a BbmdsModel, a RemoteConfig and a TokenSource$2
 * bound to the module.
 */
public final class TimelineFactory
  implements a.a.Factory<TimelineRepository>
{
  private final javax.a.Provider<BbmdsModel> configProvider;
  private final TokenSource module;
  private final javax.a.Provider<RemoteConfig> sessionProvider;
  
  /**
   * Field names differ from their types: configProvider supplies BbmdsModel and sessionProvider
   * supplies RemoteConfig.
   */
  private TimelineFactory(TokenSource paramTokenSource, javax.a.Provider<BbmdsModel> paramConfigProvider, javax.a.Provider<RemoteConfig> paramSessionProvider)
  {
    assert (paramTokenSource != null);
    module = paramTokenSource;
    assert (paramConfigProvider != null);
    configProvider = paramConfigProvider;
    assert (paramSessionProvider != null);
    sessionProvider = paramSessionProvider;
  }
  
  public static a.a.Factory<TimelineRepository> create(TokenSource paramTokenSource, javax.a.Provider<BbmdsModel> paramConfigProvider, javax.a.Provider<RemoteConfig> paramSessionProvider)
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
    return a.a.Preconditions.checkNotNull(new TimelineRepository(localBbmdsModel, localRemoteConfig, new TokenSource$2(localTokenSource)), "Cannot return null from a non-@Nullable @Provides method");
  }
}
