/*
 * Dagger member injection for ChannelsMainActivity. It casts the target, throws
 * NullPointerException on a null target, and assigns the messageManager field from the provider
 * each time it injects.
 */
package com.norvanor.bali.ui.channels;

import com.norvanor.messages.store.SafeValidator;

public final class ChannelsMainActivityMembersInjector implements dagger.MembersInjector {
    private final javax.inject.Provider<SafeValidator> messageManagerProvider;

    private ChannelsMainActivityMembersInjector(javax.inject.Provider<SafeValidator> safeValidatorProvider) {
        assert safeValidatorProvider != null;
        this.messageManagerProvider = safeValidatorProvider;
    }

    @Override
    public final void injectMembers(Object o) {
        ChannelsMainActivity instance = (ChannelsMainActivity) o;
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get is called on every injection, so the provider decides whether instances are shared.
        instance.messageManager = this.messageManagerProvider.get();
    }

    public static dagger.MembersInjector<ChannelsMainActivity> create(javax.inject.Provider<SafeValidator> safeValidatorProvider) {
        return new ChannelsMainActivityMembersInjector(safeValidatorProvider);
    }
}
