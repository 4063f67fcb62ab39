package com.norvanor.injection;

import com.norvanor.phone.LocalContactEnhancer;

/**
 * Each get() builds a new LocalContactEnhancer from the module's app field; a null app is passed
 * through to the constructor.
 */
public final class PykFactory
  implements dagger.internal.Factory<LocalContactEnhancer>
{
  private final AlaskakiModule module;
  
  private PykFactory(AlaskakiModule paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<LocalContactEnhancer> create(AlaskakiModule paramAppModule2)
  {
    return new PykFactory(paramAppModule2);
  }
  
  @Override
  public final LocalContactEnhancer get()
  {
    AlaskakiModule localAppModule2 = module;
    return dagger.internal.Preconditions.checkNotNull(new LocalContactEnhancer(localAppModule2.app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
