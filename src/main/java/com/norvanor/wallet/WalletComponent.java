/*
 * Dagger-style component that exposes wallet objects from one WalletModule: the builder takes the
 * module, the constructor wraps one factory per object type in DoubleCheck, and each getter
 * returns its provider's value. Because of that wrapping, each object is created on first request
 * and the same instance is returned afterwards for this component.
 */
package com.norvanor.wallet;

import android.content.Context;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.wallet.util.WalletUtils;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class WalletComponent implements WalletGraph {
    private Provider<Context> contextProvider;
    private Provider<DanaGateway> walletServiceProvider;
    private Provider<WalletConfig> settingsProvider;
    private Provider<EventTracker> trackerProvider;
    private Provider<WalletUtils> utilProvider;
    private Provider<WalletManager> walletManagerProvider;

    WalletComponent(Builder builder, byte b) {
        this(builder);
    }

    private WalletComponent(Builder builder) {
        assert builder != null;
        // DoubleCheck defers each factory until its first get, so the order of these lines has no
        // effect and a missing module field surfaces only when the matching getter first runs.
        walletManagerProvider = DoubleCheck.provider(WalletManagerFactory.create(builder.module));
        trackerProvider = DoubleCheck.provider(TrackerServiceProvider.create(builder.module));
        contextProvider = DoubleCheck.provider(ContextProvider.create(builder.module));
        settingsProvider = DoubleCheck.provider(WalletSettingsProvider.create(builder.module));
        walletServiceProvider = DoubleCheck.provider(WalletServiceProvider.create(builder.module));
        utilProvider = DoubleCheck.provider(WalletUtilProvider.create(builder.module));
    }

    public static Builder builder() {
        return new Builder((byte) 0);
    }

    @Override
    public final WalletManager getWalletManager() {
        return this.walletManagerProvider.get();
    }

    @Override
    public final EventTracker getTracker() {
        return this.trackerProvider.get();
    }

    @Override
    public final WalletConfig getConfig() {
        return this.settingsProvider.get();
    }

    @Override
    public final DanaGateway getGateway() {
        return this.walletServiceProvider.get();
    }

    @Override
    public final WalletUtils getUtils() {
        return this.utilProvider.get();
    }

    public static final class Builder {
        WalletModule module;

        Builder(byte b) {
            this();
        }

        private Builder() {
        }

        /**
         * Must be called before build; the module is kept by reference, so later changes to its
         * fields are seen until each provider caches its first value.
         */
        public Builder walletModule(WalletModule walletModule) {
            this.module = walletModule;
            return this;
        }

        public WalletComponent build() {
            return new WalletComponent(this, (byte) 0);
        }
    }
}
