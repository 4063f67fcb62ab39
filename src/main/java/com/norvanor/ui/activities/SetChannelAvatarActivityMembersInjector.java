/*
 * Injects a SafeValidator into the messageStore field of a SetChannelAvatarActivity, taking it
 * from the provider that create passes to the private constructor.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SetChannelAvatarActivityMembersInjector implements MembersInjector<SetChannelAvatarActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SetChannelAvatarActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SetChannelAvatarActivityMembersInjector(messagesProvider);
    }

    private SetChannelAvatarActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Effective only when assertions are enabled; otherwise null is stored and injectMembers
        // throws on get().
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SetChannelAvatarActivity setChannelAvatarActivity) {
        if (setChannelAvatarActivity == null) {
            // Null targets are refused before any value is fetched.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        setChannelAvatarActivity.messageStore = this.messagesProvider.get();
    }
}
