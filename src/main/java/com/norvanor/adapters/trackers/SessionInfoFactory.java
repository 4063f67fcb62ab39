/*
 * Builds a new TrackerSettings on each get by copying four values from the module's
 * SettingsBuilder: static extras, dynamic providers, the enabled provider and the tracking flag.
 */
package com.norvanor.adapters.trackers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionInfoFactory
  implements Factory<TrackerSettings>
{
  private final TrackerModule asset;
  
  private SessionInfoFactory(TrackerModule asset)
  {
    assert (asset != null);
    this.asset = asset;
  }
  
  public static Factory<TrackerSettings> create(TrackerModule asset)
  {
    return new SessionInfoFactory(asset);
  }
  
  @Override
  public final TrackerSettings get()
  {
    TrackerSettings.SettingsBuilder localConfig = asset.settings;
    TrackerSettings localTrackerSettings = new TrackerSettings((byte)0);
    // These are plain reference assignments, so the settings and the builder refer to the same
    // objects.
    localTrackerSettings.extras = localConfig.staticProperties;
    localTrackerSettings.providers = localConfig.dynamicProviders;
    localTrackerSettings.enabledProvider = localConfig.enabledProvider;
    localTrackerSettings.enabled = localConfig.trackingEnabled;
    return Preconditions.checkNotNull(localTrackerSettings, "Cannot return null from a non-@Nullable @Provides method");
  }
}
