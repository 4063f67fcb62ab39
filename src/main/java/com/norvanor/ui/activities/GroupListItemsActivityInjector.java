/*
 * Sets the injector field of a GroupListItemsActivity from a SafeValidator provider; create wraps
 * the provider in this injector and injectMembers calls get() once per target.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class GroupListItemsActivityInjector
        implements MembersInjector<GroupListItemsActivity> {
    private final Provider<SafeValidator> messagesProvider;

    /**
     * The assert guards only when assertions are on; otherwise a null provider is kept and
     * surfaces as a NullPointerException at get().
     */
    private GroupListItemsActivityInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<GroupListItemsActivity> create(
            Provider<SafeValidator> messagesProvider) {
        return new GroupListItemsActivityInjector(messagesProvider);
    }

    @Override
    public void injectMembers(GroupListItemsActivity instance) {
        // A null target throws here, so the provider is never asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.injector = messagesProvider.get();
    }
}
