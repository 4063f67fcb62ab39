package com.norvanor.injection;

import com.norvanor.async.OptionalValue;
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials;

/**
 * The OptionalValue comes from static AppModule2.provideStateStore; the wrapper itself must be
 * non-null, whatever it holds.
 */
public final class RepositoryFactory
  implements dagger.internal.Factory<OptionalValue<BbidCredentials>>
{
  private final AppModule2 module;
  
  private RepositoryFactory(AppModule2 paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<OptionalValue<BbidCredentials>> create(AppModule2 paramAppModule2)
  {
    return new RepositoryFactory(paramAppModule2);
  }
  
  @Override
  public final OptionalValue<BbidCredentials> get()
  {
    return dagger.internal.Preconditions.checkNotNull(AppModule2.provideStateStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
