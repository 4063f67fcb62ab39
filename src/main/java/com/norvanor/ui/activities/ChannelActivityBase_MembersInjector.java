/*
 * Built only through create, since the constructor is private; it keeps the provider, and each
 * injectMembers call asks it anew and stores the result in the given activity's messageStore.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into ChannelActivityBase.messageStore.
 */
public final class ChannelActivityBase_MembersInjector implements MembersInjector<ChannelActivityBase> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<ChannelActivityBase> create(Provider<SafeValidator> messagesProvider) {
        return new ChannelActivityBase_MembersInjector(messagesProvider);
    }

    private ChannelActivityBase_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(ChannelActivityBase instance) {
        // A null activity throws before the provider's get() is called, so nothing is fetched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = this.messagesProvider.get();
    }
}
