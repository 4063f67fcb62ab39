/*
 * Dagger factory that returns the Alaskaki held in the module's app field, throwing
 * NullPointerException with the given message instead of ever returning null.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;

public final class AlaskakiFactory
  implements dagger.internal.Factory<Alaskaki>
{
  private final AlaskakiModule module;
  
  private AlaskakiFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<Alaskaki> create(AlaskakiModule module)
  {
    return new AlaskakiFactory(module);
  }
  
  @Override
  public final Alaskaki get()
  {
    // No new object is made: get() returns whatever module.app holds when it runs.
    return dagger.internal.Preconditions.checkNotNull(module.app, "Cannot return null from a non-@Nullable @Provides method");
  }
}
