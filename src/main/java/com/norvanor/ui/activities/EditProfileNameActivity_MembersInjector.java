/*
 * Dagger members injector that sets one field on an EditProfileNameActivity from a single
 * provider. The static create method is the only way to build it, since the constructor is
 * private, and injectMembers reads the provider once per call.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into EditProfileNameActivity.messageHelper.
 */
public final class EditProfileNameActivity_MembersInjector implements MembersInjector<EditProfileNameActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<EditProfileNameActivity> create(Provider<SafeValidator> messagesProvider) {
        return new EditProfileNameActivity_MembersInjector(messagesProvider);
    }

    private EditProfileNameActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(EditProfileNameActivity instance) {
        // A null target fails here, before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageHelper = this.messagesProvider.get();
    }
}
