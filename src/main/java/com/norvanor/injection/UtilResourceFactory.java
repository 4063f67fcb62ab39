package com.norvanor.injection;

import com.norvanor.util.vcard.VCardUtils;

public final class UtilResourceFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;

    private UtilResourceFactory(AlaskakiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object get() {
        // Calls the static provider on every request. The stored module is not passed to it.
        return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideMediaCache(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<VCardUtils> create(AlaskakiModule module) {
        return new UtilResourceFactory(module);
    }
}
