/*
 * Sets the messageHelper field of a NewListActivity from a SafeValidator provider; create builds
 * the injector and injectMembers calls get() once per target.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class NewListActivityInjector implements MembersInjector<NewListActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Only enforced with assertions enabled; without them a null provider fails later, at get().
     */
    private NewListActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<NewListActivity> create(
        Provider<SafeValidator> messagesProvider) {
        return new NewListActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(NewListActivity instance) {
        // A null target throws before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageHelper = messagesProvider.get();
    }
}
