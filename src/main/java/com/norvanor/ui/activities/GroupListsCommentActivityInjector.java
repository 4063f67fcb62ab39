/*
 * Sets the messageStore field of a GroupListsCommentActivity from a SafeValidator provider; create
 * wraps the provider and each injectMembers call assigns whatever its get() returns at that
 * moment.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupListsCommentActivityInjector
        implements MembersInjector<GroupListsCommentActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert runs only when assertions are enabled, so a null provider is otherwise accepted
     * and only breaks at get().
     */
    private GroupListsCommentActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupListsCommentActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupListsCommentActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupListsCommentActivity instance) {
        // A null target throws before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
