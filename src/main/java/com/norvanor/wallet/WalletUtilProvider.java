/*
 * Dagger factory whose get calls the static WalletModule.provideUtils each time and throws a
 * NullPointerException if it returns null.
 */
package com.norvanor.wallet;

import com.norvanor.wallet.util.WalletUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WalletUtilProvider implements Factory<WalletUtils> {
    private final WalletModule module;

    @Override
    public final WalletUtils get() {
        // Through WalletComponent this runs once, since its DoubleCheck wrapper keeps the first
        // result.
        return Preconditions.checkNotNull(WalletModule.provideUtils(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private WalletUtilProvider(WalletModule walletModule) {
        assert walletModule != null;
        this.module = walletModule;
    }

    public static Factory<WalletUtils> create(WalletModule module) {
        return new WalletUtilProvider(module);
    }
}
