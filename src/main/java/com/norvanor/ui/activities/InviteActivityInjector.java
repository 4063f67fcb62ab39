/*
 * Sets the inviteStore field of an InviteActivity from a SafeValidator provider; create wraps the
 * provider and every injectMembers call pulls one value through get().
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class InviteActivityInjector implements MembersInjector<InviteActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The null check only runs with assertions enabled; a null provider otherwise fails at get().
     */
    private InviteActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<InviteActivity> create(
        Provider<SafeValidator> messagesProvider) {
        return new InviteActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(InviteActivity instance) {
        // Null targets throw before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.inviteStore = messagesProvider.get();
    }
}
