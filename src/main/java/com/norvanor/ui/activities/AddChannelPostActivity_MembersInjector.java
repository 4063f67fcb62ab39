/*
 * Built only through create, which keeps the provider; each injectMembers call then draws one
 * value from that provider and writes it into the given activity, so every activity injected gets
 * its own get() result.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into AddChannelPostActivity.attachmentSource.
 */
public final class AddChannelPostActivity_MembersInjector implements MembersInjector<AddChannelPostActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<AddChannelPostActivity> create(Provider<SafeValidator> messagesProvider) {
        return new AddChannelPostActivity_MembersInjector(messagesProvider);
    }

    private AddChannelPostActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(AddChannelPostActivity instance) {
        // Null is rejected with a NullPointerException before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.attachmentSource = this.messagesProvider.get();
    }
}
