package com.norvanor.injection;

import com.norvanor.util.Utils;

/**
 * The Utils value comes from the static AlaskakiModule.provideClock; no instance state affects it.
 */
public final class UtilsFactory
  implements dagger.internal.Factory<Utils>
{
  private final AlaskakiModule module;
  
  private UtilsFactory(AlaskakiModule paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<Utils> create(AlaskakiModule paramAppModule2)
  {
    return new UtilsFactory(paramAppModule2);
  }
  
  @Override
  public final Utils get()
  {
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
