/*
 * Wires the tracker object graph from one TrackerModule: config, event database, settings,
 * PlentyTracker and EventTracker providers. Each provider is wrapped in DoubleCheck, so it yields
 * one instance per component. The providers are built in dependency order because the sender needs
 * the database and settings providers, and the tracker needs the config, sender and settings
 * providers.
 */
package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;

public final class TrackerComponent implements TrackerProvider {
   private javax.inject.Provider<TrackerConfig> configProvider;
   private javax.inject.Provider<com.jalsafen.plentycore.EventDatabase> plentyClientProvider;
   private javax.inject.Provider<TrackerSettings> settingsProvider;
   private javax.inject.Provider<PlentyTracker> senderProvider;
   private javax.inject.Provider<EventTracker> trackerProvider;

   /**
    * The byte argument is ignored and only selects this constructor over the private one.
    */
   TrackerComponent(Builder builder, byte marker) {
      this(builder);
   }

   private TrackerComponent(Builder builder) {
      assert builder != null;
      this.configProvider = dagger.internal.DoubleCheck.provider(TrackerConfigFactory.create(builder.module));
      this.plentyClientProvider = dagger.internal.DoubleCheck.provider(PlentyClientFactory.create(builder.module));
      this.settingsProvider = dagger.internal.DoubleCheck.provider(SessionInfoFactory.create(builder.module));
      this.senderProvider = dagger.internal.DoubleCheck.provider(PlentyTrackerFactory.create(builder.module, this.plentyClientProvider, this.settingsProvider));
      this.trackerProvider = dagger.internal.DoubleCheck.provider(EventTrackerFactory.create(builder.module, this.configProvider, this.senderProvider, this.settingsProvider));
   }

   public static TrackerComponent.Builder builder() {
      return new TrackerComponent.Builder((byte)0);
   }

   @Override
   public final EventTracker getTracker() {
      return this.trackerProvider.get();
   }

   /**
    * The caller must set module before constructing the component, as EventTracker.configure does.
    */
   public static final class Builder {
      TrackerModule module;

      Builder(byte marker) {
         this();
      }

      private Builder() {
      }
   }
}
