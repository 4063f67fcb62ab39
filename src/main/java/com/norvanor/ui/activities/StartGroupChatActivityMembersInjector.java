/*
 * Writes a SafeValidator, fetched from the provider given to create, into the messageStore field
 * of each StartGroupChatActivity passed to injectMembers.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StartGroupChatActivityMembersInjector implements MembersInjector<StartGroupChatActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<StartGroupChatActivity> create(Provider<SafeValidator> messagesProvider) {
        return new StartGroupChatActivityMembersInjector(messagesProvider);
    }

    private StartGroupChatActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Only checked when assertions are enabled; otherwise a null provider is stored and the
        // first injection throws.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(StartGroupChatActivity startGroupChatActivity) {
        if (startGroupChatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection asks the provider again and overwrites the field.
        startGroupChatActivity.messageStore = this.messagesProvider.get();
    }
}
