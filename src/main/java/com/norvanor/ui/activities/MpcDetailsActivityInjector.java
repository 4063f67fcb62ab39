/*
 * Sets the chatManager field of an MpcDetailsActivity from a SafeValidator provider; create wraps
 * the provider and injectMembers fetches one value per call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class MpcDetailsActivityInjector
        implements MembersInjector<MpcDetailsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Checked only with assertions enabled; a null provider otherwise surfaces as a
     * NullPointerException at get().
     */
    private MpcDetailsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<MpcDetailsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new MpcDetailsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(MpcDetailsActivity instance) {
        // A null target is rejected before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.chatManager = messagesProvider.get();
    }
}
