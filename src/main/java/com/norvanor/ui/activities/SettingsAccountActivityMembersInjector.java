/*
 * Places a SafeValidator in the messages field of a SettingsAccountActivity each time
 * injectMembers is called, using the provider handed to create.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsAccountActivityMembersInjector implements MembersInjector<SettingsAccountActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SettingsAccountActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SettingsAccountActivityMembersInjector(messagesProvider);
    }

    private SettingsAccountActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // A runtime with assertions disabled skips this check, deferring a null provider's failure
        // to injection time.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SettingsAccountActivity settingsAccountActivity) {
        if (settingsAccountActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // One provider lookup per call; a second injection overwrites the first value.
        settingsAccountActivity.messages = this.messagesProvider.get();
    }
}
