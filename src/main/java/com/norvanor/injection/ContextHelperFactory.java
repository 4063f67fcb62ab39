/*
 * Dagger factory for VideoMessageHandler. Each get() resolves an Alaskaki from contextProvider,
 * then passes it to the static provider method. Nothing is cached here, and the stored module
 * instance is not read.
 */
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
  /**
   * Source of the Alaskaki argument; its get() runs once per call of this factory's get().
   */
  private final javax.inject.Provider<Alaskaki> contextProvider;
  private final AlaskakiModule module;
  
  private ContextHelperFactory(AlaskakiModule module, javax.inject.Provider<Alaskaki> contextProvider)
  {
    assert (module != null);
    this.module = module;
    assert (contextProvider != null);
    this.contextProvider = contextProvider;
  }
  
  public static dagger.internal.Factory<VideoMessageHandler> create(AlaskakiModule module, javax.inject.Provider<Alaskaki> contextProvider)
  {
    return new ContextHelperFactory(module, contextProvider);
  }
  
  @Override
  public final VideoMessageHandler get()
  {
    // contextProvider.get() is evaluated before provideNetworkHelper is entered, and any exception
    // from it propagates out of get() unchanged.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideNetworkHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
