/*
 * Sets the messageHelper field of a GroupEventsAddActivity from a SafeValidator provider; create
 * is the only way to build the injector, and injectMembers reads the provider once per call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupEventsAddActivityInjector
        implements MembersInjector<GroupEventsAddActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The null check on the provider runs only with assertions enabled; without them the failure
     * moves to the get() in injectMembers.
     */
    private GroupEventsAddActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupEventsAddActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupEventsAddActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupEventsAddActivity instance) {
        // Throws before touching the provider when there is no target.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageHelper = messagesProvider.get();
    }
}
