package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.util.message.VideoMessageHandler;

/**
 * Passes the Alaskaki from contextProvider to static AlaskakiModule.provideNetworkHelper, whose
 * declared result is a VideoMessageHandler despite its name.
 */
public final class ContextHelperFactory
  implements dagger.internal.Factory<VideoMessageHandler>
{
  private final javax.inject.Provider<Alaskaki> contextProvider;
  private final AlaskakiModule module;
  
  /**
   * Null arguments are caught only when assertions are enabled.
   */
  private ContextHelperFactory(AlaskakiModule paramAppModule2, javax.inject.Provider<Alaskaki> paramContextProvider)
  {
    assert (paramAppModule2 != null);
    module = paramAppModule2;
    assert (paramContextProvider != null);
    contextProvider = paramContextProvider;
  }
  
  public static dagger.internal.Factory<VideoMessageHandler> create(AlaskakiModule paramAppModule2, javax.inject.Provider<Alaskaki> paramContextProvider)
  {
    return new ContextHelperFactory(paramAppModule2, paramContextProvider);
  }
  
  @Override
  public final VideoMessageHandler get()
  {
    Alaskaki localAlaskaki = contextProvider.get();
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideNetworkHelper(localAlaskaki), "Cannot return null from a non-@Nullable @Provides method");
  }
}
