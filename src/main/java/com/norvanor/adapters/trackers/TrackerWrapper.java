/*
 * Exposes a public final EventTracker reference set at construction.
 */
package com.norvanor.adapters.trackers;

final public class TrackerWrapper {
  public final EventTracker tracker;

  public TrackerWrapper(EventTracker eventTracker){
    tracker = eventTracker;
  }
}
