package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.TrackerConfig;

public final class TrackerConfigFactory implements a.a.b_2 {
   private final TrackerModule module;

   private TrackerConfigFactory(TrackerModule module) {
      assert module != null;
      this.module = module;
   }

   public static a.a.b_2<TrackerConfig> create(TrackerModule module) {
      return new TrackerConfigFactory(module);
   }

   @Override
   public final Object a() {
      // Every call produces a fresh default TrackerConfig.
      return a.a.d_2.a(TrackerModule.newConfig(), "Cannot return null from a non-@Nullable @Provides method");
   }
}
