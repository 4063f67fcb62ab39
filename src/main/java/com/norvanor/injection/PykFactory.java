/*
 * Creates a new LocalContactEnhancer on each get() from module.app, the same field that
 * AlaskakiFactory returns.
 */
package com.norvanor.injection;

import com.norvanor.phone.LocalContactEnhancer;

public final class PykFactory
  implements dagger.internal.Factory<LocalContactEnhancer>
{
  private final AlaskakiModule module;
  
  private PykFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<LocalContactEnhancer> create(AlaskakiModule module)
  {
    return new PykFactory(module);
  }
  
  @Override
  public final LocalContactEnhancer get()
  {
    // The field is read at call time. A constructor result is never null, so this check cannot
    // fail.
    return dagger.internal.Preconditions.checkNotNull(new LocalContactEnhancer(module.app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
