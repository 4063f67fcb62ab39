/*
 * Sets the messageStore field of a SettingsChatsActivity to a SafeValidator drawn from the
 * provider captured by create.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsChatsActivityMembersInjector implements MembersInjector<SettingsChatsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SettingsChatsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SettingsChatsActivityMembersInjector(messagesProvider);
    }

    private SettingsChatsActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Checked only with assertions enabled; a null provider otherwise reaches injectMembers
        // and throws there.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SettingsChatsActivity settingsChatsActivity) {
        if (settingsChatsActivity == null) {
            // Fails fast on a null target without calling the provider.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call queries the provider again.
        settingsChatsActivity.messageStore = this.messagesProvider.get();
    }
}
