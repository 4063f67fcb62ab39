/*
 * Sets the activityComponent field of a LegalActivity from a SafeValidator provider; create builds
 * the injector and injectMembers calls get() once for each target.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class LegalActivityInjector implements MembersInjector<LegalActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert is active only with assertions enabled; otherwise a null provider is stored and
     * fails at get().
     */
    private LegalActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<LegalActivity> create(
        Provider<SafeValidator> messagesProvider) {
        return new LegalActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(LegalActivity instance) {
        // A null target throws without touching the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.activityComponent = messagesProvider.get();
    }
}
