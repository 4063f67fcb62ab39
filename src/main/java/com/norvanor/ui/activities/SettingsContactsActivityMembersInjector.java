/*
 * Supplies a SettingsContactsActivity with a SafeValidator, stored in messageStore, from the
 * provider given to create; the constructor is private, so create is the entry point.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsContactsActivityMembersInjector implements MembersInjector<SettingsContactsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SettingsContactsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SettingsContactsActivityMembersInjector(messagesProvider);
    }

    private SettingsContactsActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Runs only when assertions are enabled; without them a null provider throws later inside
        // injectMembers.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SettingsContactsActivity settingsContactsActivity) {
        if (settingsContactsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked once per injection.
        settingsContactsActivity.messageStore = this.messagesProvider.get();
    }
}
