/*
 * Fills a GroupsFragment's injected fields for Dagger. injectMembers first passes the fragment and
 * the message store provider to MonitoredFragmentInjector, then sets groupManager from its
 * provider. A null instance throws NullPointerException. Instances come only from create, whose
 * argument order puts the message store first, unlike the field order.
 */
package com.norvanor.ui.fragments;

import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupsFragment_MembersInjector implements MembersInjector<GroupsFragment> {
    private final Provider<GroupStore> groupManagerProvider;
    private final Provider<SafeValidator> messageStoreProvider;

    @Override
    public final void injectMembers(GroupsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(instance, this.messageStoreProvider);
        instance.groupManager = this.groupManagerProvider.get();
    }

    private GroupsFragment_MembersInjector(Provider<SafeValidator> messageStoreProvider, Provider<GroupStore> groupManagerProvider) {
        // These null checks run only when assertions are enabled.
        assert messageStoreProvider != null;
        this.messageStoreProvider = messageStoreProvider;
        assert groupManagerProvider != null;
        this.groupManagerProvider = groupManagerProvider;
    }

    public static MembersInjector<GroupsFragment> create(Provider<SafeValidator> messageStoreProvider, Provider<GroupStore> groupManagerProvider) {
        return new GroupsFragment_MembersInjector(messageStoreProvider, groupManagerProvider);
    }
}
