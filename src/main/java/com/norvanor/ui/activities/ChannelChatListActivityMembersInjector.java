/*
 * Fills ChannelChatListActivity.chatManager with a SafeValidator from a single provider. The
 * constructor is private, so instances come only from the static create factory.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;

import com.norvanor.messages.store.SafeValidator;

import javax.inject.Provider;

public final class ChannelChatListActivityMembersInjector
        implements MembersInjector {
    private final Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(Object o) {
        ChannelChatListActivity channelChatListActivity = (ChannelChatListActivity) o;
        if (channelChatListActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        channelChatListActivity.chatManager = this.messagesProvider.get();
    }

    private ChannelChatListActivityMembersInjector(Provider<SafeValidator> messagesProvider) {
        // The assert runs only when assertions are enabled. Otherwise a null provider surfaces
        // later as a NullPointerException on get() in injectMembers.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static MembersInjector<ChannelChatListActivity> create(Provider<SafeValidator> messagesProvider) {
        return new ChannelChatListActivityMembersInjector(messagesProvider);
    }
}
