package com.norvanor.injection;

import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.util.ObservableValue;

public final class StoreCacheFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;

    private StoreCacheFactory(AlaskakiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object get() {
        // An unchecked cast to the declared generic type. The static provideStickerPacksCache is
        // called each time, and the stored module is not used.
        return (ObservableValue<com.google.common.base.Optional<ContentTimestamps>>) dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStickerPacksCache(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<ObservableValue<com.google.common.base.Optional<ContentTimestamps>>> create(AlaskakiModule module) {
        return new StoreCacheFactory(module);
    }
}
