/*
 * Sets the messageStore field of a NewListItemActivity from a SafeValidator provider; create wraps
 * the provider and every injectMembers call takes one value from it.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class NewListItemActivityInjector
        implements MembersInjector<NewListItemActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert runs only when assertions are enabled, so a null provider is otherwise kept and
     * fails at get().
     */
    private NewListItemActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<NewListItemActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new NewListItemActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(NewListItemActivity instance) {
        // Null targets throw before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messageStore = messagesProvider.get();
    }
}
