package com.norvanor.injection;

public final class StringProviderFactory implements a.a.b_2 {
    private final AppModule2 module;

    private StringProviderFactory(AppModule2 module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object a() {
        // Calls the static provideStickerPacksUrl on every request. The stored module is not
        // passed to it.
        return (String) a.a.d_2.a(AppModule2.provideStickerPacksUrl(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<String> create(AppModule2 module) {
        return new StringProviderFactory(module);
    }
}
