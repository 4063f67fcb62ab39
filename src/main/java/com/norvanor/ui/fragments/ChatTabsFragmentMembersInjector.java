/*
 * Fills a ChatTabsFragment's injected fields from two providers. The SafeValidator provider goes
 * to the base-class injection step, and the EventTracker provider supplies tracker, which
 * updateTracker needs before it reports anything.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatTabsFragmentMembersInjector implements MembersInjector<ChatTabsFragment> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<EventTracker> trackerProvider;

    private ChatTabsFragmentMembersInjector(Provider<SafeValidator> messagesProvider, Provider<EventTracker> trackerProvider) {
        // These asserts run only when Java assertions are enabled; without them a null provider is
        // stored and throws only when injectMembers calls get() on it.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<ChatTabsFragment> create(Provider<SafeValidator> messagesProvider, Provider<EventTracker> trackerProvider) {
        return new ChatTabsFragmentMembersInjector(messagesProvider, trackerProvider);
    }

    @Override
    public final void injectMembers(ChatTabsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(instance, this.messagesProvider);
        instance.tracker = this.trackerProvider.get();
    }
}
