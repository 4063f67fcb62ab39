/*
 * Dagger members injector for GroupChatHistorySettingsActivity. The static create method wraps one
 * provider behind the private constructor, and injectMembers throws a NullPointerException on a
 * null activity and otherwise stores the provider's current value in the activity's field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into GroupChatHistorySettingsActivity.messageSource.
 */
public final class GroupChatHistorySettingsActivity_MembersInjector implements MembersInjector<GroupChatHistorySettingsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Each call returns a new injector, though injectors built from the same provider behave the
     * same way.
     */
    public static MembersInjector<GroupChatHistorySettingsActivity> create(Provider<SafeValidator> messagesProvider) {
        return new GroupChatHistorySettingsActivity_MembersInjector(messagesProvider);
    }

    private GroupChatHistorySettingsActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(GroupChatHistorySettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageSource = this.messagesProvider.get();
    }
}
