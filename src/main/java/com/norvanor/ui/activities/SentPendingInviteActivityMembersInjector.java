/*
 * Writes a SafeValidator, obtained from the provider given to create, into the messages field of
 * each SentPendingInviteActivity passed to injectMembers.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SentPendingInviteActivityMembersInjector implements MembersInjector<SentPendingInviteActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SentPendingInviteActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SentPendingInviteActivityMembersInjector(messagesProvider);
    }

    private SentPendingInviteActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Active only when assertions are enabled; without them null is accepted and the first
        // injection throws.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SentPendingInviteActivity sentPendingInviteActivity) {
        if (sentPendingInviteActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A new get() call happens on each injection, replacing any earlier value.
        sentPendingInviteActivity.messages = this.messagesProvider.get();
    }
}
