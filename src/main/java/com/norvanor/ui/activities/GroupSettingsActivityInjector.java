/*
 * Sets the messageStore field of a GroupSettingsActivity from a SafeValidator provider; create
 * produces the injector and injectMembers calls the provider's get() once for every target it is
 * given.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupSettingsActivityInjector
        implements MembersInjector<GroupSettingsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert is skipped when assertions are disabled, leaving a null provider to fail only at
     * get().
     */
    private GroupSettingsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupSettingsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupSettingsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupSettingsActivity instance) {
        // Throws for a null target without consulting the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
