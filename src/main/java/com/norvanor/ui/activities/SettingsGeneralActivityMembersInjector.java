/*
 * Injects three dependencies into a SettingsGeneralActivity: a SafeValidator into messageStore, a
 * DanaWalletConfig into walletManager and a WalletUi into walletPermissions. create and the
 * constructor take the providers in that same order, and injectMembers writes the fields in that
 * order too, calling each provider once per non-null target.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsGeneralActivityMembersInjector implements MembersInjector<SettingsGeneralActivity> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<DanaWalletConfig> walletProvider;
    private final Provider<WalletUi> walletUserProvider;

    public static MembersInjector<SettingsGeneralActivity> create(Provider<SafeValidator> messagesProvider, Provider<DanaWalletConfig> walletProvider, Provider<WalletUi> walletUserProvider) {
        return new SettingsGeneralActivityMembersInjector(messagesProvider, walletProvider, walletUserProvider);
    }

    private SettingsGeneralActivityMembersInjector(Provider<SafeValidator> messagesProvider, Provider<DanaWalletConfig> walletProvider, Provider<WalletUi> walletUserProvider) {
        // Each assert is active only when assertions are enabled; otherwise a null provider is
        // kept and fails at its get() call.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert walletProvider != null;
        this.walletProvider = walletProvider;
        assert walletUserProvider != null;
        this.walletUserProvider = walletUserProvider;
    }

    @Override
    public final void injectMembers(SettingsGeneralActivity settingsGeneralActivity) {
        if (settingsGeneralActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        settingsGeneralActivity.messageStore = this.messagesProvider.get();
        // If an earlier get() throws, this and the following field stay unassigned.
        settingsGeneralActivity.walletManager = this.walletProvider.get();
        settingsGeneralActivity.walletPermissions = this.walletUserProvider.get();
    }
}
