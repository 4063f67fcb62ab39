package com.elvefen.android.ads.internal;

/**
 * A linked list node which represents a timing log event.
 */
@KeepAnnotation
public class TimingEvent {
  final long time;
  final TimingEvent previous;
  final String name;

  /**
   * Each event links back to its parent; serialize reports this time minus the parent's time.
   */
  public TimingEvent(long time, String name, TimingEvent parent) {
    this.time = time;
    this.name = name;
    this.previous = parent;
  }
}
