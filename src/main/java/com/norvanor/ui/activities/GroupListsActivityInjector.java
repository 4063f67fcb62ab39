/*
 * Sets the messageStore field of a GroupListsActivity from a SafeValidator provider; create builds
 * the injector around that provider and injectMembers fetches one value per call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupListsActivityInjector
        implements MembersInjector<GroupListsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Checked only with assertions enabled; a null provider otherwise fails later, inside
     * injectMembers at get().
     */
    private GroupListsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupListsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupListsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupListsActivity instance) {
        // Rejecting a null target first keeps get() from being called for nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
