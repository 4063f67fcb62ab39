package com.norvanor.injection;

import com.norvanor.ThresholdCheck;

/**
 * ThresholdCheck comes from the static AlaskakiModule.provideAppState; no module instance state or
 * other dependency is involved.
 */
public final class ConfigurationFactory
  implements dagger.internal.Factory<ThresholdCheck>
{
  private final AlaskakiModule module;
  
  private ConfigurationFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<ThresholdCheck> create(AlaskakiModule module)
  {
    return new ConfigurationFactory(module);
  }
  
  @Override
  public final ThresholdCheck get()
  {
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideAppState(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
