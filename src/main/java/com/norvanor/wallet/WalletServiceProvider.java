/*
 * Dagger factory whose get calls the static WalletModule.provideGateway each time and rejects a
 * null result with a NullPointerException.
 */
package com.norvanor.wallet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WalletServiceProvider implements Factory<DanaGateway> {
    private final WalletModule module;

    @Override
    public final DanaGateway get() {
        // Caching is left to the DoubleCheck wrapper in WalletComponent, so through that component
        // this runs once.
        return Preconditions.checkNotNull(WalletModule.provideGateway(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private WalletServiceProvider(WalletModule walletModule) {
        assert walletModule != null;
        this.module = walletModule;
    }

    public static Factory<DanaGateway> create(WalletModule module) {
        return new WalletServiceProvider(module);
    }
}
