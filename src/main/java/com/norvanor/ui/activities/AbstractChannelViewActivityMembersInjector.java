/*
 * Sets messageStore on a ChannelActivityBase, or any subclass of it, to a SafeValidator drawn from
 * the provider given to create. The field is package-private in ChannelActivityBase, and this
 * class can write it because it is in the same package.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class AbstractChannelViewActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        // The cast comes before the null check. A null argument passes the cast and triggers the
        // NullPointerException, while an argument of the wrong type throws ClassCastException.
        ChannelActivityBase channelActivityBase = (ChannelActivityBase) o;
        if (channelActivityBase == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelActivityBase.messageStore = this.messagesProvider.get();
    }

    private AbstractChannelViewActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<ChannelActivityBase> create(Provider<SafeValidator> messagesProvider) {
        return new AbstractChannelViewActivityMembersInjector(messagesProvider);
    }
}
