package com.norvanor.injection;

import com.norvanor.util.Utils;

/**
 * The Utils value comes from the static AppModule2.provideClock; no instance state affects it.
 */
public final class UtilsFactory
  implements dagger.internal.Factory<Utils>
{
  private final AppModule2 module;
  
  private UtilsFactory(AppModule2 paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<Utils> create(AppModule2 paramAppModule2)
  {
    return new UtilsFactory(paramAppModule2);
  }
  
  @Override
  public final Utils get()
  {
    return dagger.internal.Preconditions.checkNotNull(AppModule2.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
