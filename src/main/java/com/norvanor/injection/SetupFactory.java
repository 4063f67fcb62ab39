/*
 * Dagger factory for FeatureCarouselState: get calls the static AppModule.createSetupState each
 * time and throws a NullPointerException with the quoted message if it returns null.
 */
package com.norvanor.injection;

import com.norvanor.setup.FeatureCarouselState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SetupFactory implements Factory<FeatureCarouselState> {
    private final AppModule module;

    @Override
    public final FeatureCarouselState get() {
        FeatureCarouselState featureCarouselState = AppModule.createSetupState();
        return Preconditions.checkNotNull(featureCarouselState, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only create calls this; module must not be null.
     */
    private SetupFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<FeatureCarouselState> create(AppModule module) {
        return new SetupFactory(module);
    }
}
