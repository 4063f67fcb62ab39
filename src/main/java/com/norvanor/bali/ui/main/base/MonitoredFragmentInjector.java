/*
 * Sets the messages field of a MonitoredFragment from a SafeValidator provider, either through
 * dagger's MembersInjector interface or through the static injectMessages helper; each call asks
 * the provider for a value again.
 */
package com.norvanor.bali.ui.main.base;

import com.norvanor.messages.store.SafeValidator;

public final class MonitoredFragmentInjector implements dagger.MembersInjector {
    public MonitoredFragmentInjector(javax.inject.Provider<SafeValidator> messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(Object instance) {
        MonitoredFragment f = (MonitoredFragment) instance;
        if (f == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            f.messages = this.messagesProvider.get();
        }
    }

    /**
     * Static form without the null check, so a null instance throws when its field is set.
     */
    public static void injectMessages(MonitoredFragment instance, javax.inject.Provider<SafeValidator> messagesProvider) {
        instance.messages = messagesProvider.get();
    }

    private javax.inject.Provider<SafeValidator> messagesProvider;
}
