package com.elvefen.android.ads.internal;

import android.text.TextUtils;

import com.elvefen.android.gms.ads2.internal.AdSettingsManager;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A tool for client-side timing measurement of ad events. Timing is logged in a map-like format.
 */
@KeepAnnotation
public class AdTimingLog {
  private final List<TimingEvent> samples;
  private final Map<String, String> params;
  /**
   * Guards the sample list, the params and lastSample.
   */
  public final Object lock;
  TimingEvent lastSample;
  AdTimingLog parent;
  public String footer;
  public boolean enabled;

  /**
   * Merges the given parameter-value pair if logging is enabled and the value is not empty.
   *
   * @param key The key of the parameter.
   * @param value The value of the parameter.
   */
  public final void mergeParam(String key, String value) {
    // Nothing is recorded when logging is disabled, the value is null or empty, or no merger
    // registry is available.
    if (enabled && !TextUtils.isEmpty(value)) {
      MergerRegistry mergerRegistry =
          AdSettingsManager.getAdContext().getMergerRegistry();
      if (mergerRegistry == null) {
        return;
      }
      synchronized (lock) {
        // The existing value is null on the first put for a key; the merger decides how old and
        // new combine. With COMMA_JOIN, "a" followed by "b" stores "a,b".
        StringMerger merger = mergerRegistry.mergerFor(key);
        String existingValue = params.get(key);
        params.put(key, merger.merge(existingValue, value));
      }
    }
  }

  /**
   * Creates an instance of AdTimingLog.
   *
   * @param enabled Whether the log is enabled.
   * @param adUnitId The value logged under the "action" key.
   * @param adFormat The value logged under the "ad_format" key.
   */
  public AdTimingLog(boolean enabled, String adUnitId, String adFormat) {
    this.samples = new LinkedList();
    this.params = new LinkedHashMap();
    this.lock = new Object();
    this.enabled = enabled;

    // LinkedHashMap keeps insertion order, so "action" and "ad_format" are always the first
    // params.
    this.params.put("action", adUnitId);
    this.params.put("ad_format", adFormat);
  }

  /**
   * Creates and returns a sample for the current time.
   */
  public final TimingEvent createSampleNow() {
    return createSample(AdSettingsManager.getClock().elapsedRealtime());
  }

  /**
   * Creates and returns a sample for the provided time.
   *
   * @param currentTime Current time, in elapsed milliseconds since boot.
   */
  public final TimingEvent createSample(long currentTime) {
    // A disabled log returns null, and addSamplesNow treats a null parent as nothing to add.
    return this.enabled ? new TimingEvent(currentTime, null, null) : null;
  }

  /**
   * Adds a sample for each of the given names at the given time, linked to the given parent.
   *
   * @param parent The parent sample to link to the create children.
   * @param sampleTime The time point to label each sample with.
   * @param sampleNames The names to label each sample with.
   * @return Always true.
   */
  public final boolean addSamples(TimingEvent parent, long sampleTime,
                                  String... sampleNames) {
    // Unlike addSamplesNow, this does not check enabled. Every name gets the same time and parent.
    synchronized (lock) {
      for (String sampleName : sampleNames) {
        TimingEvent event = new TimingEvent(sampleTime, sampleName, parent);
        samples.add(event);
      }
    }
    return true;
  }

  /**
   * Adds samples for the names provided, using the provided sample as a parent, linking to the
   * current time.
   *
   * @param parent The parent sample to link to the create children.
   * @param sampleNames The names to label each sample with.
   * @return Whether any samples were added.
   */
  public final boolean addSamplesNow(TimingEvent parent, String... sampleNames) {
    // Returns false and adds nothing when the log is disabled or the parent is null.
    return enabled && parent != null ?
        addSamples(parent, AdSettingsManager.getClock().elapsedRealtime(), sampleNames)
        : false;
  }

  final Map<String, String> getParams() {
    synchronized (lock) {
      final Map<String, String> paramsToUse;
      MergerRegistry mergerRegistry =
          AdSettingsManager.getAdContext().getMergerRegistry();

      // Without a registry or a parent log, the live params map itself is returned. Otherwise the
      // parent's params are gathered the same way, up the chain, and merged with these.
      if (mergerRegistry == null || parent == null) {
        paramsToUse = params;
      } else {
        paramsToUse = mergerRegistry.mergeMaps(params, parent.getParams());
      }
      return paramsToUse;
    }
  }

  public final String serialize() {
    StringBuilder timingLogBuilder = new StringBuilder();
    synchronized (this.lock) {
      // Samples without a parent or with a non-positive time are skipped. Example: a parent at
      // 1000 and sample "load" at 1250 write "load.250,".
      for (final TimingEvent iterSample : this.samples) {
        final long time = iterSample.time;
        final String name = iterSample.name;
        final TimingEvent prev = iterSample.previous;
        // Each sample with a parent and a positive time is written as "name.elapsed,".
        if (prev != null && time > 0) {
          long diff = (time - prev.time);
          timingLogBuilder.append(name).append('.').append(diff).append(',');
        }
      }
      // Samples are consumed here, so a second call without new samples returns only the footer or
      // an empty string.
      this.samples.clear();
      // A footer is appended after the trailing comma; without one the trailing comma is dropped.
      // Example: "a.5,b.7," becomes "a.5,b.7".
      if (!TextUtils.isEmpty(this.footer)) {
        timingLogBuilder.append(footer);
      } else if (timingLogBuilder.length() > 0) {
        timingLogBuilder.setLength(timingLogBuilder.length() - 1);
      }
      return timingLogBuilder.toString();
    }
  }

  /**
   * Returns the last sample of the log.
   */
  public final TimingEvent getLastSample () {
    synchronized (lock) {
      return lastSample;
    }
  }
}
