package com.norvanor.injection;

public final class StringProviderFactory implements dagger.internal.Factory {
    private final AlaskakiModule module;

    private StringProviderFactory(AlaskakiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object get() {
        // Calls the static provideStickerPacksUrl on every request. The stored module is not
        // passed to it.
        return dagger.internal.Preconditions.checkNotNull(AlaskakiModule.provideStickerPacksUrl(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<String> create(AlaskakiModule module) {
        return new StringProviderFactory(module);
    }
}
