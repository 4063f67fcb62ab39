/*
 * Sets the messageStore field of a GroupEventsActivity from a SafeValidator provider; create wraps
 * the provider and every injectMembers call pulls one value through get().
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupEventsActivityInjector
        implements MembersInjector<GroupEventsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * With assertions disabled this check is skipped, so a null provider would only fail when
     * injectMembers calls get().
     */
    private GroupEventsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupEventsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupEventsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupEventsActivity instance) {
        // Null targets throw before any provider call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
