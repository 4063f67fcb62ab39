package com.norvanor.injection;

import com.norvanor.ThresholdCheck;

/**
 * ThresholdCheck comes from the static AppModule2.provideAppState; no module instance state or
 * other dependency is involved.
 */
public final class ConfigurationFactory
  implements dagger.internal.Factory<ThresholdCheck>
{
  private final AppModule2 module;
  
  private ConfigurationFactory(AppModule2 paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<ThresholdCheck> create(AppModule2 paramAppModule2)
  {
    return new ConfigurationFactory(paramAppModule2);
  }
  
  @Override
  public final ThresholdCheck get()
  {
    return dagger.internal.Preconditions.checkNotNull(AppModule2.provideAppState(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
