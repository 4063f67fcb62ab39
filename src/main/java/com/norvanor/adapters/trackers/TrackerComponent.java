package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;

/**
 * Wires the tracker's dependencies once per configure call.
 */
public final class TrackerComponent implements TrackerProvider {
   private javax.a.a_2<TrackerConfig> configProvider;
   private javax.a.a_2<com.jalsafen.plentycore.a_2> plentyClientProvider;
   private javax.a.a_2<TrackerSettings> settingsProvider;
   private javax.a.a_2<PlentyTracker> senderProvider;
   private javax.a.a_2<EventTracker> trackerProvider;

   TrackerComponent(Builder builder, byte marker) {
      this(builder);
   }

   private TrackerComponent(Builder builder) {
      // The check only runs with assertions enabled.
      assert builder != null;
      // Keep this order. The sender needs the client and settings providers, and the tracker needs
      // config, sender and settings, so each must be assigned first.
      this.configProvider = a.a.a_2.a(TrackerConfigFactory.create(builder.module));
      this.plentyClientProvider = a.a.a_2.a(PlentyClientFactory.create(builder.module));
      this.settingsProvider = a.a.a_2.a(SessionInfoFactory.create(builder.module));
      this.senderProvider = a.a.a_2.a(TrackerFactory3.create(builder.module, this.plentyClientProvider, this.settingsProvider));
      this.trackerProvider = a.a.a_2.a(TrackerFactory2.create(builder.module, this.configProvider, this.senderProvider, this.settingsProvider));
   }

   public static TrackerComponent.Builder builder() {
      return new TrackerComponent.Builder((byte)0);
   }

   @Override
   public final EventTracker getTracker() {
      return this.trackerProvider.a();
   }

   public static final class Builder {
      TrackerModule module;

      Builder(byte marker) {
         this();
      }

      private Builder() {
      }
   }
}
