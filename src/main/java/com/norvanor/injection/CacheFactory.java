/*
 * Dagger factory for PlentyEventHandler. Each get() resolves an EventTracker before calling the
 * static module method, and nothing is cached, so repeated calls invoke provideTrackerHelper
 * again.
 */
package com.norvanor.injection;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.util.media.PlentyEventHandler;

/**
 * Passes the EventTracker from trackerProvider to static AlaskakiModule.provideTrackerHelper, which
 * yields the PlentyEventHandler bound here.
 */
public final class CacheFactory
  implements dagger.internal.Factory<PlentyEventHandler>
{
  /**
   * Stored only: get() calls the static provideTrackerHelper and never reads this instance.
   */
  private final AlaskakiModule module;
  private final javax.inject.Provider<EventTracker> trackerProvider;
  
  private CacheFactory(AlaskakiModule module, javax.inject.Provider<EventTracker> trackerProvider)
  {
    assert (module != null);
    this.module = module;
    assert (trackerProvider != null);
    this.trackerProvider = trackerProvider;
  }
  
  public static dagger.internal.Factory<PlentyEventHandler> create(AlaskakiModule module, javax.inject.Provider<EventTracker> trackerProvider)
  {
    return new CacheFactory(module, trackerProvider);
  }
  
  @Override
  public final PlentyEventHandler get()
  {
    // A null from provideTrackerHelper becomes a NullPointerException carrying the message rather
    // than reaching the injection site.
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideTrackerHelper(trackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
