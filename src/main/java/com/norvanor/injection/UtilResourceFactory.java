package com.norvanor.injection;

import com.norvanor.util.vcard.VCardUtils;

public final class UtilResourceFactory implements a.a.b_2 {
    private final AppModule2 module;

    private UtilResourceFactory(AppModule2 module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final Object a() {
        // Calls the static provider on every request. The stored module is not passed to it.
        return (VCardUtils) a.a.d_2.a(AppModule2.provideMediaCache(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<VCardUtils> create(AppModule2 module) {
        return new UtilResourceFactory(module);
    }
}
