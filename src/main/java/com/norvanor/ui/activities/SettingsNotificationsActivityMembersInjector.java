/*
 * Assigns a SafeValidator from the provider supplied to create to the messageStore field of each
 * SettingsNotificationsActivity given to injectMembers.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsNotificationsActivityMembersInjector implements MembersInjector<SettingsNotificationsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SettingsNotificationsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SettingsNotificationsActivityMembersInjector(messagesProvider);
    }

    private SettingsNotificationsActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // The guard works only under enabled assertions; otherwise a null provider is accepted and
        // the first injection throws NullPointerException.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SettingsNotificationsActivity settingsNotificationsActivity) {
        if (settingsNotificationsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every injection calls get() again, so a repeated call replaces the stored value.
        settingsNotificationsActivity.messageStore = this.messagesProvider.get();
    }
}
