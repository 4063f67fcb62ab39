/*
 * Assigns a SafeValidator from its provider to the messageHelper field of each
 * SelectContactActivity handed to injectMembers.
 */
package com.norvanor.ui.activities;

import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectContactActivityMembersInjector implements MembersInjector<SelectContactActivity> {
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<SelectContactActivity> create(Provider<SafeValidator> messagesProvider) {
        return new SelectContactActivityMembersInjector(messagesProvider);
    }

    private SelectContactActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // Runs only when assertions are enabled; otherwise a null provider fails later at get()
        // during injection.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SelectContactActivity selectContactActivity) {
        if (selectContactActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // One get() per injection; injecting the same activity twice replaces the value.
        selectContactActivity.messageHelper = this.messagesProvider.get();
    }
}
