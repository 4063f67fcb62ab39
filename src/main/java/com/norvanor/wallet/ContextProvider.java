/*
 * Dagger factory that hands out the Context stored on a WalletModule and throws a
 * NullPointerException at get time if that field is null.
 */
package com.norvanor.wallet;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
    private final WalletModule module;

    @Override
    public final Context get() {
        return Preconditions.checkNotNull(this.module.context, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ContextProvider(WalletModule walletModule) {
        // Checked only when Java assertions are enabled.
        assert walletModule != null;
        this.module = walletModule;
    }

    public static Factory<Context> create(WalletModule module) {
        return new ContextProvider(module);
    }
}
