/*
 * Fills the tracker and messageStore fields of a MainFragment from two injected providers, using
 * the injectMembers contract of Dagger's MembersInjector; the static create factory is the only
 * way to build one.
 */
package com.norvanor.bali.ui.main;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.messages.store.SafeValidator;

public final class ActivityMembersInjector implements dagger.MembersInjector<MainFragment> {
    private final javax.inject.Provider<EventTracker> trackerProvider;
    private final javax.inject.Provider<SafeValidator> messagesProvider;

    @Override
    public final void injectMembers(final MainFragment instance) {
        // A null target fails at once with a NullPointerException, before either provider is asked
        // for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each call pulls fresh values from both providers, so whether instances are shared
            // depends on the providers' own scope.
            instance.tracker = this.trackerProvider.get();
            instance.messageStore = this.messagesProvider.get();
        }
    }

    private ActivityMembersInjector(
            final javax.inject.Provider<EventTracker> trackerProvider,
            final javax.inject.Provider<SafeValidator> messagesProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider is stored
        // and fails later in injectMembers.
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static dagger.MembersInjector<MainFragment> create(
            final javax.inject.Provider<EventTracker> trackerProvider,
            final javax.inject.Provider<SafeValidator> messagesProvider) {
        return new ActivityMembersInjector(trackerProvider, messagesProvider);
    }
}
