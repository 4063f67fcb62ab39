/*
 * Dagger factory that returns, on every get(), the result of a static module call that has been
 * checked to be non-null.
 */
package com.norvanor.injection;

import com.norvanor.util.Utils;

/**
 * The Utils value comes from the static AlaskakiModule.provideClock; no instance state affects it.
 */
public final class UtilsFactory
  implements dagger.internal.Factory<Utils>
{
  private final AlaskakiModule module;
  
  private UtilsFactory(AlaskakiModule paramAlaskakiModule)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
  }
  
  public static dagger.internal.Factory<Utils> create(AlaskakiModule paramAlaskakiModule)
  {
    return new UtilsFactory(paramAlaskakiModule);
  }
  
  @Override
  public final Utils get()
  {
    // A null from provideClock throws NullPointerException with the message below instead of being
    // returned.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
