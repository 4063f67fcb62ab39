/*
 * Injects UpdateStatusActivity.messageManager with the SafeValidator from its one provider. The
 * only entry point is create, which wraps the private constructor.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class UpdateStatusActivityMembersInjector implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // A null target passes the cast and is rejected with a NullPointerException before any
        // field is written.
        UpdateStatusActivity updateStatusActivity = (UpdateStatusActivity) o;
        if (updateStatusActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection; the result is not cached here.
        updateStatusActivity.messageManager = this.messagesProvider.get();
    }

    private UpdateStatusActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<UpdateStatusActivity> create(Provider<SafeValidator> messagesProvider) {
        return new UpdateStatusActivityMembersInjector(messagesProvider);
    }
}
