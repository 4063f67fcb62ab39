/*
 * Dagger members injector for GroupAdminPasswordActivity, built by the static create method from
 * one provider. Each injectMembers call checks its argument and assigns the provider's result,
 * leaving every other field of the activity untouched.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into GroupAdminPasswordActivity.messageSource.
 */
public final class GroupAdminPasswordActivity_MembersInjector implements MembersInjector<GroupAdminPasswordActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<GroupAdminPasswordActivity> create(Provider<SafeValidator> messagesProvider) {
        return new GroupAdminPasswordActivity_MembersInjector(messagesProvider);
    }

    private GroupAdminPasswordActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(GroupAdminPasswordActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is read at injection time, not in create, so create itself obtains no
        // SafeValidator.
        instance.messageSource = this.messagesProvider.get();
    }
}
