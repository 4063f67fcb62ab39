package com.norvanor.injection;

import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.util.ObservableValue;

public final class StoreCacheFactory implements a.a.b_2 {
    private final AppModule2 module;

    private StoreCacheFactory(AppModule2 module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object a() {
        // An unchecked cast to the declared generic type. The static provideStickerPacksCache is
        // called each time, and the stored module is not used.
        return (ObservableValue<com.google.b.a.i<ContentTimestamps>>) a.a.d_2.a(AppModule2.provideStickerPacksCache(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<ObservableValue<com.google.b.a.i<ContentTimestamps>>> create(AppModule2 module) {
        return new StoreCacheFactory(module);
    }
}
