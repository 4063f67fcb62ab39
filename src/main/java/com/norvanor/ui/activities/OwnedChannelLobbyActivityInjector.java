/*
 * Sets the messagesHelper field of an OwnedChannelLobbyActivity from a SafeValidator provider;
 * create wraps the provider and each injectMembers call assigns whatever its get() returns at that
 * moment.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class OwnedChannelLobbyActivityInjector
        implements MembersInjector<OwnedChannelLobbyActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert is skipped when assertions are disabled, leaving a null provider to fail only at
     * get().
     */
    private OwnedChannelLobbyActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<OwnedChannelLobbyActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new OwnedChannelLobbyActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(OwnedChannelLobbyActivity instance) {
        // Throws for a null target before any provider call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messagesHelper = messagesProvider.get();
    }
}
