package com.norvanor.injection;

import com.norvanor.coreconfig.RemoteConfig;

/**
 * RemoteConfig comes from the static AlaskakiModule.provideFeatureFlags; the method name differs from
 * the type, so search by type when tracing it.
 */
public final class RemoteConfigFactory
  implements dagger.internal.Factory<RemoteConfig>
{
  private final AlaskakiModule module;
  
  private RemoteConfigFactory(AlaskakiModule paramAlaskakiModule)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
  }
  
  public static dagger.internal.Factory<RemoteConfig> create(AlaskakiModule paramAlaskakiModule)
  {
    return new RemoteConfigFactory(paramAlaskakiModule);
  }
  
  @Override
  public final RemoteConfig get()
  {
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideFeatureFlags(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
