/*
 * Gives each SetAsActivity passed to injectMembers a SafeValidator in its messageStore field, read
 * from the provider supplied to create.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SetAsActivityMembersInjector implements MembersInjector<SetAsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SetAsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SetAsActivityMembersInjector(messagesProvider);
    }

    private SetAsActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Only enforced with assertions on; a null provider otherwise fails at the first get().
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SetAsActivity setAsActivity) {
        if (setAsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fetched anew on every call, so re-injection replaces the field.
        setAsActivity.messageStore = this.messagesProvider.get();
    }
}
