/*
 * Sets a GroupStore and a SafeValidator on a SelectGroupActivity. create takes the GroupStore
 * provider first, the reverse of the field declaration order, and injectMembers writes
 * contactStore before messageManager, calling each provider once per injection.
 */
package com.norvanor.ui.activities;

import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectGroupActivityMembersInjector implements MembersInjector<SelectGroupActivity> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<GroupStore> userProvider;

    public static MembersInjector<SelectGroupActivity> create(Provider<GroupStore> userProvider, Provider<SafeValidator> messagesProvider) {
        return new SelectGroupActivityMembersInjector(userProvider, messagesProvider);
    }

    private SelectGroupActivityMembersInjector(Provider<GroupStore> userProvider, Provider<SafeValidator> messagesProvider) {
        // These asserts act only with assertions enabled; a null provider otherwise goes unnoticed
        // until injectMembers calls get() on it.
        assert userProvider != null;
        this.userProvider = userProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    @Override
    public final void injectMembers(SelectGroupActivity selectGroupActivity) {
        if (selectGroupActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The GroupStore goes into the field named contactStore.
        selectGroupActivity.contactStore = this.userProvider.get();
        selectGroupActivity.messageManager = this.messagesProvider.get();
    }
}
