/*
 * Supplies OptionalValue<BbidCredentials> by calling the static provideStateStore on each get().
 * No result is cached here, and the stored module is not consulted.
 */
package com.norvanor.injection;

import com.norvanor.async.OptionalValue;
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials;

/**
 * The OptionalValue comes from static AlaskakiModule.provideStateStore; the wrapper itself must be
 * non-null, whatever it holds.
 */
public final class RepositoryFactory
  implements dagger.internal.Factory<OptionalValue<BbidCredentials>>
{
  private final AlaskakiModule module;
  
  private RepositoryFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<OptionalValue<BbidCredentials>> create(AlaskakiModule module)
  {
    return new RepositoryFactory(module);
  }
  
  @Override
  public final OptionalValue<BbidCredentials> get()
  {
    // The method name gives no hint of the credential type, so search by return type when tracing
    // this binding.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStateStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
