/*
 * Dagger factory whose get() builds a fresh initial GalleryState through the static
 * AppModule.createGalleryOptions on every call, throwing NullPointerException on null.
 */
package com.norvanor.injection;

import com.norvanor.gallery.state.GalleryState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GalleryOptionsFactory implements Factory<GalleryState> {
    private final AppModule module;

    @Override
    public final GalleryState get() {
        return Preconditions.checkNotNull(AppModule.createGalleryOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GalleryOptionsFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * The only entry point, since the constructor is private.
     */
    public static Factory<GalleryState> create(AppModule module) {
        return new GalleryOptionsFactory(module);
    }
}
