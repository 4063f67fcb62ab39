/*
 * Builds a PlentyTracker each time get is called, from an EventDatabase and a TrackerSettings
 * pulled from their providers, the Android context held by the module's settings builder, and a
 * fresh PlentyApi. Nothing is cached, so each call yields a separate tracker with its own
 * executor.
 */
package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.api.PlentyApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlentyTrackerFactory
  implements Factory<PlentyTracker>
{
  private final TrackerModule asset;
  private final Provider<EventDatabase> plentyProvider;
  private final Provider<TrackerSettings> sessionProvider;
  
  /**
   * Private so that instances come only through create; the asserts reject null arguments only
   * when Java assertions are enabled.
   */
  private PlentyTrackerFactory(TrackerModule asset, Provider<EventDatabase> plentyProvider, Provider<TrackerSettings> sessionProvider)
  {
    assert (asset != null);
    this.asset = asset;
    assert (plentyProvider != null);
    this.plentyProvider = plentyProvider;
    assert (sessionProvider != null);
    this.sessionProvider = sessionProvider;
  }
  
  public static Factory<PlentyTracker> create(TrackerModule asset, Provider<EventDatabase> plentyProvider, Provider<TrackerSettings> sessionProvider)
  {
    return new PlentyTrackerFactory(asset, plentyProvider, sessionProvider);
  }
  
  @Override
  public final PlentyTracker get()
  {
    TrackerModule localModule = asset;
    EventDatabase localPlentyConfig = plentyProvider.get();
    TrackerSettings localSettings = sessionProvider.get();
    // A new expression never yields null, so this check always passes.
    return Preconditions.checkNotNull(new PlentyTracker(localModule.settings.context, localPlentyConfig, PlentyApi.ApiFactory.create(), localSettings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
