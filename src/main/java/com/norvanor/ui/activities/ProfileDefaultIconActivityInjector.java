/*
 * Sets the validator field of a ProfileDefaultIconActivity from a SafeValidator provider; create
 * wraps the provider and injectMembers pulls one value from it per call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class ProfileDefaultIconActivityInjector
        implements MembersInjector<ProfileDefaultIconActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Enforced only when assertions are enabled; a null provider otherwise breaks later, at get()
     * in injectMembers.
     */
    private ProfileDefaultIconActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<ProfileDefaultIconActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new ProfileDefaultIconActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(ProfileDefaultIconActivity instance) {
        // A null target throws before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.validator = messagesProvider.get();
    }
}
