/*
 * Produces com.norvanor.diagnostics.EventTracker, a different type from the adapters.trackers
 * EventTracker that other factories in this package bind, hence the fully qualified name
 * throughout.
 */
package com.norvanor.injection;


/**
 * com.norvanor.diagnostics.EventTracker comes from the static AlaskakiModule.provideConfig, called anew on each get() with no
 * dependencies.
 */
public final class ClientFactory
  implements dagger.internal.Factory<com.norvanor.diagnostics.EventTracker>
{
  private final AlaskakiModule module;
  
  private ClientFactory(AlaskakiModule module)
  {
    assert (module != null);
    this.module = module;
  }
  
  public static dagger.internal.Factory<com.norvanor.diagnostics.EventTracker> create(AlaskakiModule module)
  {
    return new ClientFactory(module);
  }
  
  @Override
  public final com.norvanor.diagnostics.EventTracker get()
  {
    // Nothing is held here, so whether callers share one tracker is up to provideConfig.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
