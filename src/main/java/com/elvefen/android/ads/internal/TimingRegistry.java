/*
 * Keeps the latest timing sample for each ad unit id, together with the AdTimingLog it was built
 * with.
 */
package com.elvefen.android.ads.internal;

import java.util.HashMap;
import java.util.Map;

@KeepAnnotation
public class TimingRegistry {
  final AdTimingLog log;
  final Map<String,TimingEvent> samples;

  public TimingRegistry(AdTimingLog log) {
    this.log = log;
    this.samples = new HashMap<String, TimingEvent>();
  }


  public final void putSample(String adUnitId, TimingEvent sample) {
    // A second sample for the same id replaces the first, because HashMap.put overwrites the
    // existing entry.
    samples.put(adUnitId, sample);
  }
}
