/*
 * Dagger members injector that sets MessageListManager.helper from a provider. create wraps the
 * provider, and injectMembers rejects a null instance with NullPointerException before asking the
 * provider for a value.
 */
package com.norvanor.ui.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageListManagerInjector implements MembersInjector<MessageListManager> {
    private final Provider<BbmNotificationManager> helperProvider;

    private MessageListManagerInjector(Provider<BbmNotificationManager> helperProvider) {
        // This check runs only when assertions are enabled; otherwise a null provider fails later,
        // in injectMembers.
        assert helperProvider != null;
        this.helperProvider = helperProvider;
    }

    @Override
    public final void injectMembers(MessageListManager instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.helper = this.helperProvider.get();
    }

    public static MembersInjector<MessageListManager> create(Provider<BbmNotificationManager> helperProvider) {
        return new MessageListManagerInjector(helperProvider);
    }
}
