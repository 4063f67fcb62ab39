/*
 * Gives a TapToInviteActivity its messageEngine, a SafeValidator obtained from the provider handed
 * to create.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class TapToInviteActivityMembersInjector implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // The cast comes first, so null reaches the NullPointerException below while any other
        // type throws ClassCastException. Nothing is assigned in either case.
        TapToInviteActivity tapToInviteActivity = (TapToInviteActivity) o;
        if (tapToInviteActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        tapToInviteActivity.messageEngine = this.messagesProvider.get();
    }

    private TapToInviteActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<TapToInviteActivity> create(Provider<SafeValidator> messagesProvider) {
        // Each call builds a new injector holding the given provider.
        return new TapToInviteActivityMembersInjector(messagesProvider);
    }
}
