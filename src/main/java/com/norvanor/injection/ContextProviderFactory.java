/*
 * Dagger factory for MediaMessageHandler that mirrors ContextHelperFactory but calls
 * provideNetworkMonitor. An Alaskaki is fetched fresh on each get(), no result is kept, and the
 * module field is stored without being consulted.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.util.message.MediaMessageHandler;

/**
 * Passes the Alaskaki from contextProvider to static AlaskakiModule.provideNetworkMonitor, whose
 * declared result is the MediaMessageHandler bound here.
 */
public final class ContextProviderFactory
  implements dagger.internal.Factory<MediaMessageHandler>
{
  /**
   * Queried anew inside each get(); this factory holds no Alaskaki of its own.
   */
  private final javax.inject.Provider<Alaskaki> contextProvider;
  private final AlaskakiModule module;
  
  private ContextProviderFactory(AlaskakiModule module, javax.inject.Provider<Alaskaki> contextProvider)
  {
    assert (module != null);
    this.module = module;
    assert (contextProvider != null);
    this.contextProvider = contextProvider;
  }
  
  public static dagger.internal.Factory<MediaMessageHandler> create(AlaskakiModule module, javax.inject.Provider<Alaskaki> contextProvider)
  {
    return new ContextProviderFactory(module, contextProvider);
  }
  
  @Override
  public final MediaMessageHandler get()
  {
    // The argument is resolved first. Only the method's return value is null-checked, so a null
    // Alaskaki would be passed through to provideNetworkMonitor.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideNetworkMonitor(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
