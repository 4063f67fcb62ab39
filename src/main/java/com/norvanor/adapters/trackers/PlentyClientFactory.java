package com.norvanor.adapters.trackers;

public final class PlentyClientFactory implements a.a.b_2 {
   private final TrackerModule module;

   private PlentyClientFactory(TrackerModule module) {
      assert module != null;
      this.module = module;
   }

   public static a.a.b_2<com.jalsafen.plentycore.a_2> create(TrackerModule module) {
      return new PlentyClientFactory(module);
   }

    @Override
    public final Object a() {
      // The client is built from the application context held by the module's settings builder.
      return a.a.d_2.a(com.jalsafen.plentycore.a_2.a(this.module.settings.context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
