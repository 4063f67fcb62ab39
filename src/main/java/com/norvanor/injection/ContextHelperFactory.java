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
  private ContextHelperFactory(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<Alaskaki> paramContextProvider)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
    assert (paramContextProvider != null);
    contextProvider = paramContextProvider;
  }
  
  public static dagger.internal.Factory<VideoMessageHandler> create(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<Alaskaki> paramContextProvider)
  {
    return new ContextHelperFactory(paramAlaskakiModule, paramContextProvider);
  }
  
  @Override
  public final VideoMessageHandler get()
  {
    Alaskaki localAlaskaki = contextProvider.get();
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideNetworkHelper(localAlaskaki), "Cannot return null from a non-@Nullable @Provides method");
  }
}
