/*
 * Dagger factory that builds a SetupManager by passing the Alaskaki from its provider to the
 * static AlaskakiModule.provideSetupHelper. Each get() call runs that method anew, and create() is
 * the only entry point because the constructor is private.
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.setup.SetupManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for SetupManager, built by AlaskakiModule.provideSetupHelper from an Alaskaki.
 */
public final class ProvideSetupFactory implements Factory<SetupManager> {
    private final Provider<Alaskaki> alaskakiProvider;
    private final AlaskakiModule module;

    @Override
    public final SetupManager get() {
        // A null result is turned into a NullPointerException with this message rather than
        // returned.
        return Preconditions.checkNotNull(AlaskakiModule.provideSetupHelper(this.alaskakiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideSetupFactory(AlaskakiModule module, Provider<Alaskaki> alaskakiProvider) {
        // Argument checks are asserts, active only when assertions are enabled.
        boolean nonNull;
        if (module == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.module = module;
        if (alaskakiProvider == null) {
            nonNull = false;
        } else {
            nonNull = true;
        }
        assert nonNull;
        this.alaskakiProvider = alaskakiProvider;
    }

    public static Factory<SetupManager> create(AlaskakiModule module, Provider<Alaskaki> alaskakiProvider) {
        return new ProvideSetupFactory(module, alaskakiProvider);
    }
}
