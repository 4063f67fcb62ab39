/*
 * Dagger members injector for GroupAdminAddActivity: create stores a provider, and injectMembers
 * rejects a null activity and then copies the provider's value into the activity's field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into GroupAdminAddActivity.messageCache.
 */
public final class GroupAdminAddActivity_MembersInjector implements MembersInjector<GroupAdminAddActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<GroupAdminAddActivity> create(Provider<SafeValidator> messagesProvider) {
        return new GroupAdminAddActivity_MembersInjector(messagesProvider);
    }

    private GroupAdminAddActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(GroupAdminAddActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The field is overwritten on every call, so injecting the same activity twice replaces
        // the earlier value with whatever the provider returns then.
        instance.messageCache = this.messagesProvider.get();
    }
}
