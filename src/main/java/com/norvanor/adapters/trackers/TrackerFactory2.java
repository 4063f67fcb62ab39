package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.PlentyTracker;
import com.norvanor.adapters.trackers.plenty.TrackerConfig;

/**
 * Builds a new EventTracker from whatever the three providers return on each call.
 */
public final class TrackerFactory2 implements a.a.b_2 {
   private final TrackerModule module;
   private final javax.a.a_2<TrackerConfig> configProvider;
   private final javax.a.a_2<PlentyTracker> senderProvider;
   private final javax.a.a_2<TrackerSettings> settingsProvider;

   private TrackerFactory2(TrackerModule module, javax.a.a_2<TrackerConfig> configProvider, javax.a.a_2<PlentyTracker> senderProvider, javax.a.a_2<TrackerSettings> settingsProvider) {
      // These asserts only run with assertions enabled. Otherwise a null provider fails later,
      // when a() is called.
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
   public final Object a() {
      TrackerModule module = this.module;
      TrackerConfig config = this.configProvider.a();
      PlentyTracker sender = this.senderProvider.a();
      TrackerSettings settings = this.settingsProvider.a();
      // Uses the application context held by the settings builder, not the providers' captured
      // context.
      return a.a.d_2.a(new EventTracker(module.settings.context, config, sender, settings),
         "Cannot return null from a non-@Nullable @Provides method"
      );
   }

   public static a.a.b_2<EventTracker> create(TrackerModule module, javax.a.a_2<TrackerConfig> configProvider, javax.a.a_2<PlentyTracker> senderProvider, javax.a.a_2<TrackerSettings> settingsProvider) {
      return new TrackerFactory2(module, configProvider, senderProvider, settingsProvider);
   }
}
