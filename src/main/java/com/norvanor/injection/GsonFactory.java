package com.norvanor.injection;

import com.google.gson.Gson;

/**
 * Gson comes from static AppModule2.provideGson, called on every get() with no dependencies.
 */
public final class GsonFactory
  implements dagger.internal.Factory<Gson>
{
  private final AppModule2 module;
  
  private GsonFactory(AppModule2 paramAppModule2)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
  }
  
  public static dagger.internal.Factory<Gson> create(AppModule2 paramAppModule2)
  {
    return new GsonFactory(paramAppModule2);
  }
  
  @Override
  public final Gson get()
  {
    return dagger.internal.Preconditions.checkNotNull(AppModule2.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
