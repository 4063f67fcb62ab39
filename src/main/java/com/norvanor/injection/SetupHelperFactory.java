/*
 * Dagger factory that returns a new SetupState from AppModule.createSetupHelper on every get() and
 * turns a null result into NullPointerException; it can be built only through create, since the
 * constructor is private.
 */
package com.norvanor.injection;

import com.norvanor.setup.SetupState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SetupHelperFactory implements Factory<SetupState> {
    private final AppModule module;

    @Override
    public final SetupState get() {
        return Preconditions.checkNotNull(AppModule.createSetupHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private SetupHelperFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<SetupState> create(AppModule module) {
        return new SetupHelperFactory(module);
    }
}
