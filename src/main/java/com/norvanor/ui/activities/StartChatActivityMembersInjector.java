/*
 * Puts a SafeValidator into the safeValidator field and a BbmdsModel into the bbmdsModel field of
 * a StartChatActivity. create takes the SafeValidator provider first, and injectMembers fetches
 * and assigns in that same order, once per call.
 */
package com.norvanor.ui.activities;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects SafeValidator into messages and BbmdsModel into account on StartChatActivity.
 */
public final class StartChatActivityMembersInjector implements MembersInjector<StartChatActivity> {
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<StartChatActivity> create(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider) {
        return new StartChatActivityMembersInjector(messagesProvider, accountProvider);
    }

    private StartChatActivityMembersInjector(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> accountProvider) {
        // Active only with assertions enabled; a null provider is otherwise stored and throws when
        // injectMembers calls get().
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
    }

    @Override
    public final void injectMembers(StartChatActivity startChatActivity) {
        // A null target throws before either provider is queried.
        if (startChatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        startChatActivity.safeValidator = this.messagesProvider.get();
        startChatActivity.bbmdsModel = this.accountProvider.get();
    }
}
