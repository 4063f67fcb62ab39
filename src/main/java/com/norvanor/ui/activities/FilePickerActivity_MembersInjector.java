/*
 * Dagger members injector that gives a FilePickerActivity its one injected field. The provider
 * passed to create is kept for the injector's lifetime and asked for a value on every
 * injectMembers call.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into FilePickerActivity.messageStore.
 */
public final class FilePickerActivity_MembersInjector implements MembersInjector<FilePickerActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<FilePickerActivity> create(Provider<SafeValidator> messagesProvider) {
        return new FilePickerActivity_MembersInjector(messagesProvider);
    }

    private FilePickerActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(FilePickerActivity instance) {
        // Null is rejected with a NullPointerException, so no provider call happens for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = this.messagesProvider.get();
    }
}
