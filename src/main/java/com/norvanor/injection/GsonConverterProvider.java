/*
 * Dagger factory for Retrofit's GsonConverterFactory. get() pulls a Gson, hands it to the static
 * module method and null-checks the result. The Gson is re-resolved on each call, so converters
 * built here reflect whatever gsonProvider returns at that time.
 */
package com.norvanor.injection;

import com.google.gson.Gson;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps the Gson from gsonProvider in a GsonConverterFactory via static
 * AlaskakiModule.provideGsonConverterFactory, so conversion follows that Gson's configuration.
 */
public final class GsonConverterProvider
  implements dagger.internal.Factory<GsonConverterFactory>
{
  /**
   * Queried anew per get(); this factory keeps no Gson of its own.
   */
  private final javax.inject.Provider<Gson> gsonProvider;
  private final AlaskakiModule module;
  
  private GsonConverterProvider(AlaskakiModule module, javax.inject.Provider<Gson> gsonProvider)
  {
    assert (module != null);
    this.module = module;
    assert (gsonProvider != null);
    this.gsonProvider = gsonProvider;
  }
  
  public static dagger.internal.Factory<GsonConverterFactory> create(AlaskakiModule module, javax.inject.Provider<Gson> gsonProvider)
  {
    return new GsonConverterProvider(module, gsonProvider);
  }
  
  @Override
  public final GsonConverterFactory get()
  {
    // A null from provideGsonConverterFactory becomes a NullPointerException carrying the message.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideGsonConverterFactory(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
