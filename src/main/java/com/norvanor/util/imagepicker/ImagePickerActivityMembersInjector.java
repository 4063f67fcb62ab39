/*
 * Dagger members injector that fills ImagePickerActivity's messageStore field from a SafeValidator
 * provider; instances come only from the static create factory.
 */
package com.norvanor.util.imagepicker;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePickerActivityMembersInjector
        implements MembersInjector<ImagePickerActivity> {
    private final Provider<SafeValidator> messageStoreProvider;

    @Override
    public final void injectMembers(ImagePickerActivity imagePickerActivity) {
        // A null activity causes a NullPointerException instead of an assignment.
        if (imagePickerActivity != null) {
            imagePickerActivity.messageStore = this.messageStoreProvider.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    private ImagePickerActivityMembersInjector(Provider<SafeValidator> messageStoreProvider) {
        // The null check runs only when assertions are enabled.
        assert messageStoreProvider != null;
        this.messageStoreProvider = messageStoreProvider;
    }

    public static MembersInjector<ImagePickerActivity> create(Provider<SafeValidator> messageStoreProvider) {
        return new ImagePickerActivityMembersInjector(messageStoreProvider);
    }
}
