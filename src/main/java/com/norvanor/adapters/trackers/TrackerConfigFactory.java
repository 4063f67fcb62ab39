/*
 * Supplies a TrackerConfig from TrackerModule.newConfig on each get(). One instance per component
 * comes from TrackerComponent's DoubleCheck wrapper.
 */
package com.norvanor.adapters.trackers;

import com.norvanor.adapters.trackers.plenty.TrackerConfig;

public final class TrackerConfigFactory implements dagger.internal.Factory {
   private final TrackerModule module;

   private TrackerConfigFactory(TrackerModule module) {
      assert module != null;
      this.module = module;
   }

   public static dagger.internal.Factory<TrackerConfig> create(TrackerModule module) {
      return new TrackerConfigFactory(module);
   }

   @Override
   public final Object get() {
      return dagger.internal.Preconditions.checkNotNull(TrackerModule.newConfig(), "Cannot return null from a non-@Nullable @Provides method");
   }
}
