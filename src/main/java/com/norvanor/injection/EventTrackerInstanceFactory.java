/*
 * Supplies the adapters.trackers EventTracker through two static lookups, passing
 * Alaskaki.getInstance() to EventTracker.getInstance. The TrackersModule instance is stored but
 * plays no part.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.EventTracker;

public final class EventTrackerInstanceFactory
  implements dagger.internal.Factory<EventTracker>
{
  private final TrackersModule module;
  
  private EventTrackerInstanceFactory(TrackersModule paramTrackersModule)
  {
    assert (paramTrackersModule != null);
    module = paramTrackersModule;
  }
  
  public static dagger.internal.Factory<EventTracker> create(TrackersModule paramTrackersModule)
  {
    return new EventTrackerInstanceFactory(paramTrackersModule);
  }
  
  @Override
  public final EventTracker get()
  {
    // Both lookups run on each call, so the result follows whatever those static accessors return
    // at that moment.
    return dagger.internal.Preconditions.checkNotNull(EventTracker.getInstance(Alaskaki.getInstance()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
