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
  
  private RepositoryFactory(AlaskakiModule paramAlaskakiModule)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
  }
  
  public static dagger.internal.Factory<OptionalValue<BbidCredentials>> create(AlaskakiModule paramAlaskakiModule)
  {
    return new RepositoryFactory(paramAlaskakiModule);
  }
  
  @Override
  public final OptionalValue<BbidCredentials> get()
  {
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStateStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
