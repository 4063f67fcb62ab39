/*
 * Carries the settings builder whose context the factories use, and returns a new TrackerConfig
 * from each newConfig call.
 */
package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.TrackerConfig;

class TrackerModule {
  final TrackerSettings.SettingsBuilder settings;

  public TrackerModule(TrackerSettings.SettingsBuilder settings) {
    this.settings = settings;
  }

  public static TrackerConfig newConfig() {
    return new TrackerConfig();
  }
}
