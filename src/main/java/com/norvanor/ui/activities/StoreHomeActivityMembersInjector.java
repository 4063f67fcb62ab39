/*
 * Sets StoreHomeActivity.messageEngine to the SafeValidator that the stored provider returns, with
 * one get() call per injection.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class StoreHomeActivityMembersInjector implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        StoreHomeActivity storeHomeActivity = (StoreHomeActivity) o;
        if (storeHomeActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        storeHomeActivity.messageEngine = this.messagesProvider.get();
    }

    /**
     * Private, so callers go through create, which returns the injector typed as a MembersInjector
     * for StoreHomeActivity. The assert checks the provider only when assertions are enabled.
     */
    private StoreHomeActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<StoreHomeActivity> create(Provider<SafeValidator> messagesProvider) {
        return new StoreHomeActivityMembersInjector(messagesProvider);
    }
}
