/*
 * Sets the messageStore field of a GroupsIconActivity from a SafeValidator provider; create wraps
 * that provider and injectMembers assigns one get() result per call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupsIconActivityInjector
        implements MembersInjector<GroupsIconActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Enforced only when assertions are enabled; otherwise a null provider breaks later, at get()
     * in injectMembers.
     */
    private GroupsIconActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupsIconActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupsIconActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupsIconActivity instance) {
        // A null target throws before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
