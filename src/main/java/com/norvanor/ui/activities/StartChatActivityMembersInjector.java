package com.norvanor.ui.activities;

import com.norvanor.datastore.DataStoreModel;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects SafeValidator into messages and DataStoreModel into account on StartChatActivity.
 */
public final class StartChatActivityMembersInjector implements MembersInjector<StartChatActivity> {
    private final Provider<DataStoreModel> accountProvider;
    private final Provider<SafeValidator> messagesProvider;

    /**
     * Takes the messages provider first, the reverse of the field declaration order. The types
     * differ, so a swap fails to compile.
     */
    public static MembersInjector<StartChatActivity> create(Provider<SafeValidator> messagesProvider, Provider<DataStoreModel> accountProvider) {
        return new StartChatActivityMembersInjector(messagesProvider, accountProvider);
    }

    private StartChatActivityMembersInjector(Provider<SafeValidator> messagesProvider, Provider<DataStoreModel> accountProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert accountProvider != null;
        this.accountProvider = accountProvider;
    }

    @Override
    public final void injectMembers(StartChatActivity startChatActivity) {
        if (startChatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // messages is assigned before account. A throwing get() leaves account unset.
        startChatActivity.messages = this.messagesProvider.get();
        startChatActivity.account = this.accountProvider.get();
    }
}
