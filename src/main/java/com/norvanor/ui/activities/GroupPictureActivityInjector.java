/*
 * Sets the messageManager field of a GroupPictureActivity from a SafeValidator provider; create
 * wraps the provider and injectMembers takes one value from it each time it runs.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupPictureActivityInjector
        implements MembersInjector<GroupPictureActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Only enforced with assertions enabled; without them a null provider is stored and fails at
     * the later get().
     */
    private GroupPictureActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupPictureActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupPictureActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupPictureActivity instance) {
        // A null target is refused before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageManager = messagesProvider.get();
    }
}
