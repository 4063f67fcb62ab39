/*
 * Injects a SafeValidator into the messageRepository field of a
 * ReceivedPendingGroupInviteActivity; the provider is captured by create and queried on each
 * injectMembers call.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ReceivedPendingGroupInviteActivityMembersInjector implements MembersInjector<ReceivedPendingGroupInviteActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<ReceivedPendingGroupInviteActivity> create(Provider<SafeValidator> messagesProvider) {
        return new ReceivedPendingGroupInviteActivityMembersInjector(messagesProvider);
    }

    private ReceivedPendingGroupInviteActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Enforced only with assertions enabled; without them a null provider surfaces as a
        // NullPointerException inside injectMembers.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(ReceivedPendingGroupInviteActivity receivedPendingGroupInviteActivity) {
        if (receivedPendingGroupInviteActivity == null) {
            // Null targets fail here with this message, before any provider is queried.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        receivedPendingGroupInviteActivity.messageRepository = this.messagesProvider.get();
    }
}
