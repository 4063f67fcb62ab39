/*
 * Injects a SafeValidator into StoreContentActivity.messageEngine. The provider is fixed at create
 * time and read again on every injectMembers call.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class StoreContentActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // Null passes the cast and then raises a NullPointerException with a message at the
        // explicit check. An object of another class fails at the cast.
        StoreContentActivity storeContentActivity = (StoreContentActivity) o;
        if (storeContentActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        storeContentActivity.messageEngine = this.messagesProvider.get();
    }

    private StoreContentActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<StoreContentActivity> create(Provider<SafeValidator> messagesProvider) {
        return new StoreContentActivityMembersInjector(messagesProvider);
    }
}
