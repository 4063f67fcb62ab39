/*
 * Whether Gson instances are shared across callers is up to provideGson, because this factory
 * caches nothing.
 */
package com.norvanor.injection;

import com.google.gson.Gson;

/**
 * Gson comes from static AlaskakiModule.provideGson, called on every get() with no dependencies.
 */
public final class GsonFactory
  implements dagger.internal.Factory<Gson>
{
  private final AlaskakiModule module;
  
  private GsonFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<Gson> create(AlaskakiModule module)
  {
    return new GsonFactory(module);
  }
  
  @Override
  public final Gson get()
  {
    // A null Gson fails here with NullPointerException instead of being handed to whatever
    // consumes it.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
