/*
 * Assigns ViewChannelPostActivity.safeValidator from a SafeValidator provider each time
 * injectMembers runs. create builds the instance around that provider.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class ViewChannelPostActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // An argument of another type fails the cast. Null passes it and is stopped by the
        // explicit NullPointerException, leaving the activity untouched.
        ViewChannelPostActivity viewChannelPostActivity = (ViewChannelPostActivity) o;
        if (viewChannelPostActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewChannelPostActivity.safeValidator = this.messagesProvider.get();
    }

    private ViewChannelPostActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        // Stored once and read only in injectMembers.
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<ViewChannelPostActivity> create(Provider<SafeValidator> messagesProvider) {
        return new ViewChannelPostActivityMembersInjector(messagesProvider);
    }
}
