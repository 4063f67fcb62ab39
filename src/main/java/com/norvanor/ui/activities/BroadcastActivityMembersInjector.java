/*
 * Assigns a SafeValidator from the provider to BroadcastActivity.messageManager whenever
 * injectMembers runs. The constructor is private, so create is the only way to build an instance,
 * and the constructor asserts that the provider is non-null.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class BroadcastActivityMembersInjector implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // A null argument survives the cast and reaches the explicit NullPointerException. An
        // argument of any other type fails at the cast first.
        BroadcastActivity broadcastActivity = (BroadcastActivity) o;
        if (broadcastActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        broadcastActivity.messageManager = this.messagesProvider.get();
    }

    private BroadcastActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<BroadcastActivity> create(Provider<SafeValidator> messagesProvider) {
        return new BroadcastActivityMembersInjector(messagesProvider);
    }
}
