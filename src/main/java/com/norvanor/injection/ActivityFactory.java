/*
 * Dagger factory for MediaShareHelper: each get calls the static AppModule.createActivityHelper
 * and hands the result on, or throws a NullPointerException with the quoted message when it is
 * null.
 */
package com.norvanor.injection;

import com.norvanor.ui.activities.helpers.MediaShareHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory implements Factory<MediaShareHelper> {
    private final AppModule module;

    @Override
    public final MediaShareHelper get() {
        MediaShareHelper mediaShareHelper = AppModule.createActivityHelper();
        return Preconditions.checkNotNull(mediaShareHelper, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only reached through create; module must be non-null, which the assert checks only when
     * assertions are enabled.
     */
    private ActivityFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<MediaShareHelper> create(AppModule module) {
        return new ActivityFactory(module);
    }
}
