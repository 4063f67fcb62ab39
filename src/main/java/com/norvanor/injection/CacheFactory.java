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
  private final AlaskakiModule module;
  private final javax.inject.Provider<EventTracker> trackerProvider;
  
  private CacheFactory(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<EventTracker> paramTrackerProvider)
  {
    assert (paramAlaskakiModule != null);
    module = paramAlaskakiModule;
    assert (paramTrackerProvider != null);
    trackerProvider = paramTrackerProvider;
  }
  
  public static dagger.internal.Factory<PlentyEventHandler> create(AlaskakiModule paramAlaskakiModule, javax.inject.Provider<EventTracker> paramTrackerProvider)
  {
    return new CacheFactory(paramAlaskakiModule, paramTrackerProvider);
  }
  
  @Override
  public final PlentyEventHandler get()
  {
    // The tracker is requested on every get(), so the handler gets whatever instance that binding
    // returns then.
    EventTracker localEventTracker = trackerProvider.get();
    return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideTrackerHelper(localEventTracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
