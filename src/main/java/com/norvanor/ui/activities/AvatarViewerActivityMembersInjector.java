/*
 * Sets the SafeValidator dependency on an AvatarViewerActivity: create wraps a provider, and each
 * injectMembers call asks it for a value and stores it in the activity's messageStore field.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AvatarViewerActivityMembersInjector implements MembersInjector<AvatarViewerActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<AvatarViewerActivity> create(Provider<SafeValidator> messagesProvider) {
        return new AvatarViewerActivityMembersInjector(messagesProvider);
    }

    private AvatarViewerActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // This check runs only when Java assertions are enabled; otherwise a null provider is
        // stored and fails at the first injection.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(AvatarViewerActivity avatarViewerActivity) {
        if (avatarViewerActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        avatarViewerActivity.messageStore = this.messagesProvider.get();
    }
}
