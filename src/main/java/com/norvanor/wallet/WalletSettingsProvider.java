/*
 * Dagger factory returning whatever the module's walletConfig field holds when get runs, and
 * throwing a NullPointerException if that field is null.
 */
package com.norvanor.wallet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WalletSettingsProvider implements Factory<WalletConfig> {
    private final WalletModule module;

    @Override
    public final WalletConfig get() {
        return Preconditions.checkNotNull(this.module.walletConfig, "Cannot return null from a non-@Nullable @Provides method");
    }

    private WalletSettingsProvider(WalletModule walletModule) {
        // Checked only when assertions are enabled.
        assert walletModule != null;
        this.module = walletModule;
    }

    public static Factory<WalletConfig> create(WalletModule module) {
        return new WalletSettingsProvider(module);
    }
}
