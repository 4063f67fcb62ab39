/*
 * Dagger factory for the ObservableValue<GalleryState> binding: each get() pulls a GalleryState
 * from its provider and passes it to AppModule.createGalleryCollection. A null result throws
 * NullPointerException.
 */
package com.norvanor.injection;

import com.norvanor.gallery.state.GalleryState;
import com.norvanor.util.ObservableValue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GalleryCollectionFactory implements Factory<ObservableValue<GalleryState>> {
    private final AppModule module;
    private final Provider<GalleryState> collectionProvider;

    @Override
    public final ObservableValue<GalleryState> get() {
        return Preconditions.checkNotNull(AppModule.createGalleryCollection(this.collectionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GalleryCollectionFactory(AppModule module, Provider<GalleryState> collectionProvider) {
        // These asserts run only when assertions are enabled with -ea; otherwise a null provider
        // is stored and fails with NullPointerException on the first get().
        assert module != null;
        this.module = module;
        assert collectionProvider != null;
        this.collectionProvider = collectionProvider;
    }

    public static Factory<ObservableValue<GalleryState>> create(AppModule module, Provider<GalleryState> collectionProvider) {
        return new GalleryCollectionFactory(module, collectionProvider);
    }
}
