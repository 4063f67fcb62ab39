/*
 * Dagger members injector with one SafeValidator provider for GroupAdminEditActivity. It is built
 * only through create, and injectMembers guards against a null activity before writing the
 * provided value into the activity's field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into GroupAdminEditActivity.messageSource.
 */
public final class GroupAdminEditActivity_MembersInjector implements MembersInjector<GroupAdminEditActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<GroupAdminEditActivity> create(Provider<SafeValidator> messagesProvider) {
        return new GroupAdminEditActivity_MembersInjector(messagesProvider);
    }

    private GroupAdminEditActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(GroupAdminEditActivity instance) {
        // The check throws a NullPointerException with a fixed message before the field write is
        // attempted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageSource = this.messagesProvider.get();
    }
}
