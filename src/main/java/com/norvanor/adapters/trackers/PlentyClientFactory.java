/*
 * Supplies the EventDatabase instance for the module's application context to the TrackerComponent
 * graph, and fails if the accessor returns null.
 */
package com.norvanor.adapters.trackers;

public final class PlentyClientFactory implements dagger.internal.Factory {
   private final TrackerModule module;

   private PlentyClientFactory(TrackerModule module) {
      assert module != null;
      this.module = module;
   }

   public static dagger.internal.Factory<com.jalsafen.plentycore.EventDatabase> create(TrackerModule module) {
      return new PlentyClientFactory(module);
   }

    /**
     * Delegates on every call; one instance per component comes from the DoubleCheck wrapper.
     */
    @Override
    public final Object get() {
      return dagger.internal.Preconditions.checkNotNull(com.jalsafen.plentycore.EventDatabase.getInstance(this.module.settings.context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
