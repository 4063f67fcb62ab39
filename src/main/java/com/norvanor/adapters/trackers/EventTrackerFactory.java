/*
 * Provides EventTracker instances to the TrackerComponent graph. It pulls the config, sender and
 * settings from their providers on each get() and takes the context from the module's settings
 * builder. TrackerComponent wraps it in DoubleCheck, so the graph makes one tracker per component.
 */
package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;

public final class EventTrackerFactory implements dagger.internal.Factory {
   private final TrackerModule module;
   private final javax.inject.Provider<TrackerConfig> configProvider;
   private final javax.inject.Provider<PlentyTracker> senderProvider;
   private final javax.inject.Provider<TrackerSettings> settingsProvider;

   /**
    * These asserts only run when assertions are enabled; otherwise null arguments are stored as
    * given.
    */
   private EventTrackerFactory(TrackerModule module, javax.inject.Provider<TrackerConfig> configProvider, javax.inject.Provider<PlentyTracker> senderProvider, javax.inject.Provider<TrackerSettings> settingsProvider) {
      assert module != null;
      this.module = module;
      assert configProvider != null;
      this.configProvider = configProvider;
      assert senderProvider != null;
      this.senderProvider = senderProvider;
      assert settingsProvider != null;
      this.settingsProvider = settingsProvider;
   }

   @Override
   public final Object get() {
      TrackerModule module = this.module;
      TrackerConfig config = this.configProvider.get();
      PlentyTracker sender = this.senderProvider.get();
      TrackerSettings settings = this.settingsProvider.get();
      return dagger.internal.Preconditions.checkNotNull(new EventTracker(module.settings.context, config, sender, settings),
         "Cannot return null from a non-@Nullable @Provides method"
      );
   }

   public static dagger.internal.Factory<EventTracker> create(TrackerModule module, javax.inject.Provider<TrackerConfig> configProvider, javax.inject.Provider<PlentyTracker> senderProvider, javax.inject.Provider<TrackerSettings> settingsProvider) {
      return new EventTrackerFactory(module, configProvider, senderProvider, settingsProvider);
   }
}
