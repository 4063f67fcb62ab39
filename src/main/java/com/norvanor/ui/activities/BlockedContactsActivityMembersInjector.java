/*
 * Injects one dependency into a BlockedContactsActivity: its messageStore field gets the
 * SafeValidator returned by the provider passed to create.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class BlockedContactsActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        BlockedContactsActivity blockedContactsActivity = (BlockedContactsActivity) o;
        if (blockedContactsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider's get() is called once per injectMembers call. Whether the value is shared
        // between injections depends on how that provider is bound.
        blockedContactsActivity.messageStore = this.messagesProvider.get();
    }

    private BlockedContactsActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<BlockedContactsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new BlockedContactsActivityMembersInjector(messagesProvider);
    }
}
