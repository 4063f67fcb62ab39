/*
 * Dagger members injector for UpdatesFragment. injectMembers rejects null, then hands the
 * SafeValidator provider itself to MonitoredFragmentInjector.injectMessages. After that it sets
 * requestTracker from the EventTracker provider, messageStore from the SafeValidator provider, and
 * trackerSession from the TrackerFactory provider. The field names in this class do not match the
 * types they hold, so the types decide which provider fills which field.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.bali.ui.main.base.MonitoredFragmentInjector;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StoreFragmentMembersInjector
implements MembersInjector<UpdatesFragment> {
    private final Provider<SafeValidator> messageRepositoryProvider;
    private final Provider<EventTracker> appLinkTrackerProvider;
    private final Provider<TrackerFactory> subscriptionTrackerProvider;

    /**
     * These null checks are asserts and are skipped unless Java assertions are enabled.
     */
    private StoreFragmentMembersInjector(Provider<SafeValidator> messageRepositoryProvider, Provider<EventTracker> appLinkTrackerProvider, Provider<TrackerFactory> subscriptionTrackerProvider) {
        assert (messageRepositoryProvider != null);
        this.messageRepositoryProvider = messageRepositoryProvider;
        assert (appLinkTrackerProvider != null);
        this.appLinkTrackerProvider = appLinkTrackerProvider;
        assert (subscriptionTrackerProvider != null);
        this.subscriptionTrackerProvider = subscriptionTrackerProvider;
    }

    /**
     * The order is SafeValidator, then EventTracker, then TrackerFactory providers. Distinct types
     * keep a swapped order from compiling.
     */
    public static MembersInjector<UpdatesFragment> createInjector(Provider<SafeValidator> messageRepositoryProvider, Provider<EventTracker> appLinkTrackerProvider, Provider<TrackerFactory> subscriptionTrackerProvider) {
        return new StoreFragmentMembersInjector(messageRepositoryProvider, appLinkTrackerProvider, subscriptionTrackerProvider);
    }

    @Override
    public final void injectMembers(UpdatesFragment updatesFragment) {
        if (updatesFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Runs before the direct field assignments, so whatever it sets on the fragment is done
        // first.
        MonitoredFragmentInjector.injectMessages(updatesFragment, this.messageRepositoryProvider);
        updatesFragment.requestTracker = this.appLinkTrackerProvider.get();
        // The provider that fed injectMessages also supplies messageStore, through a separate
        // get().
        updatesFragment.messageStore = this.messageRepositoryProvider.get();
        updatesFragment.trackerSession = this.subscriptionTrackerProvider.get();
    }
}
