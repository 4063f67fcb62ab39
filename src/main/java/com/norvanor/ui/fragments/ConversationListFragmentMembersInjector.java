/*
 * Fills a ChatListFragment's injected fields in a fixed order: base-class injection through
 * MonitoredFragmentInjector, then the core store, the group store, a SafeValidator value and a
 * TrackerFactory. trackerProvider supplies the GroupStore and userProvider supplies the
 * TrackerFactory.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConversationListFragmentMembersInjector implements MembersInjector<ChatListFragment> {
    private final Provider<BbmdsModel> dataStoreProvider;
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<GroupStore> trackerProvider;
    private final Provider<TrackerFactory> userProvider;

    /**
     * Parameter order differs from field order, with messagesProvider first as in create; callers
     * must pass the providers in this order.
     */
    private ConversationListFragmentMembersInjector(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> dataStoreProvider, Provider<GroupStore> trackerProvider, Provider<TrackerFactory> userProvider) {
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert userProvider != null;
        this.userProvider = userProvider;
    }

    public static MembersInjector<ChatListFragment> create(Provider<SafeValidator> messagesProvider, Provider<BbmdsModel> dataStoreProvider, Provider<GroupStore> trackerProvider, Provider<TrackerFactory> userProvider) {
        return new ConversationListFragmentMembersInjector(messagesProvider, dataStoreProvider, trackerProvider, userProvider);
    }

    @Override
    public final void injectMembers(ChatListFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(instance, this.messagesProvider);
        instance.coreStore = this.dataStoreProvider.get();
        instance.groupManager = this.trackerProvider.get();
        // featureFlags takes a second get() from the same SafeValidator provider used for
        // base-class injection, so whether both receive one instance depends on that provider's
        // scope.
        instance.featureFlags = this.messagesProvider.get();
        instance.trackerConfig = this.userProvider.get();
    }
}
