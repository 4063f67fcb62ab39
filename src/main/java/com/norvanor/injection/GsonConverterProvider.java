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
  private final javax.inject.Provider<Gson> gsonProvider;
  private final AlaskakiModule module;
  
  /**
   * Null arguments are caught only when assertions are enabled.
   */
  private GsonConverterProvider(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<Gson> paramGsonProvider)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
    assert (paramGsonProvider != null);
    gsonProvider = paramGsonProvider;
  }
  
  public static dagger.internal.Factory<GsonConverterFactory> create(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<Gson> paramGsonProvider)
  {
    return new GsonConverterProvider(paramAlaskakiModule, paramGsonProvider);
  }
  
  @Override
  public final GsonConverterFactory get()
  {
    Gson localGson = gsonProvider.get();
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideGsonConverterFactory(localGson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
