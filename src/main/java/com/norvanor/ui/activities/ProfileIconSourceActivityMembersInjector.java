/*
 * Fills the messages field of a ProfileIconSourceActivity with a SafeValidator taken from the
 * provider passed to create, once per injectMembers call.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ProfileIconSourceActivityMembersInjector implements MembersInjector<ProfileIconSourceActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<ProfileIconSourceActivity> create(Provider<SafeValidator> messagesProvider) {
        return new ProfileIconSourceActivityMembersInjector(messagesProvider);
    }

    private ProfileIconSourceActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(ProfileIconSourceActivity profileIconSourceActivity) {
        // A null target is rejected before the provider is touched, so no value is fetched for it.
        if (profileIconSourceActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Provider.get() is called again on every injection, so injecting twice overwrites the
        // field.
        profileIconSourceActivity.messages = this.messagesProvider.get();
    }
}
