/*
 * Dagger members injector that gives GroupChatListActivity its single injected dependency. One
 * provider comes in through create and is stored in a final field, and injectMembers reads it once
 * per call after the null check.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the SafeValidator into GroupChatListActivity.conversationStore.
 */
public final class GroupChatListActivity_MembersInjector implements MembersInjector<GroupChatListActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<GroupChatListActivity> create(Provider<SafeValidator> messagesProvider) {
        return new GroupChatListActivity_MembersInjector(messagesProvider);
    }

    private GroupChatListActivity_MembersInjector(Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(GroupChatListActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Injection overwrites any earlier value of the field with the provider's current result.
        instance.conversationStore = this.messagesProvider.get();
    }
}
