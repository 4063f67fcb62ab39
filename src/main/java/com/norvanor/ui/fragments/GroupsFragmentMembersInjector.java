/*
 * Fills a ContactsFragment's injected fields from three providers. Base-class injection goes
 * through MonitoredFragmentInjector with the SafeValidator provider. Then trackerAdapter comes
 * from the EventTracker provider, messageStore from a second SafeValidator get(), and
 * trackerSource from the TrackerFactory provider.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GroupsFragmentMembersInjector implements MembersInjector<ContactsFragment> {
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<EventTracker> trackerProvider;
    private final Provider<TrackerFactory> contactTrackerProvider;

    private GroupsFragmentMembersInjector(Provider<SafeValidator> messagesProvider, Provider<EventTracker> trackerProvider, Provider<TrackerFactory> contactTrackerProvider) {
        // These asserts run only with Java assertions enabled; without them a null provider is
        // kept and throws only when injectMembers calls get() on it.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert contactTrackerProvider != null;
        this.contactTrackerProvider = contactTrackerProvider;
    }

    public static MembersInjector<ContactsFragment> create(Provider<SafeValidator> messagesProvider, Provider<EventTracker> trackerProvider, Provider<TrackerFactory> contactTrackerProvider) {
        return new GroupsFragmentMembersInjector(messagesProvider, trackerProvider, contactTrackerProvider);
    }

    @Override
    public final void injectMembers(ContactsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        MonitoredFragmentInjector.injectMessages(instance, this.messagesProvider);
        instance.trackerAdapter = this.trackerProvider.get();
        // A second get() on the provider already given to the base-class step; whether both
        // receive one instance depends on that provider's scope.
        instance.messageStore = this.messagesProvider.get();
        instance.trackerSource = this.contactTrackerProvider.get();
    }
}
