/*
 * Sets the mValidator field of a NewChannelCategoryActivity from a SafeValidator provider; create
 * wraps the provider and each injectMembers call assigns one get() result.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class NewChannelCategoryActivityInjector
        implements MembersInjector<NewChannelCategoryActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert is evaluated only with assertions enabled; a null provider otherwise stays stored
     * and fails at get().
     */
    private NewChannelCategoryActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<NewChannelCategoryActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new NewChannelCategoryActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(NewChannelCategoryActivity instance) {
        // Throws for a null target before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mValidator = messagesProvider.get();
    }
}
