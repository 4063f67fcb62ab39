package com.norvanor.bali.ui.main;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.messages.store.SafeValidator;

/**
 * Sets the tracker and messageStore fields of a MainFragment from the two given providers.
 */
public final class ActivityMembersInjector implements a.a_2<MainFragment> {
    private final javax.a.a_2<EventTracker> trackerProvider;
    private final javax.a.a_2<SafeValidator> messagesProvider;

    @Override
    public final void a(final MainFragment instance) {
        // A null fragment fails at once instead of leaving its fields unset.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.tracker = this.trackerProvider.a();
            instance.messageStore = this.messagesProvider.a();
        }
    }

    private ActivityMembersInjector(
            final javax.a.a_2<EventTracker> trackerProvider,
            final javax.a.a_2<SafeValidator> messagesProvider) {
        // These checks run only with assertions enabled; otherwise a null provider only fails
        // later, during injection.
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
    }

    public static a.a_2<MainFragment> create(
            final javax.a.a_2<EventTracker> trackerProvider,
            final javax.a.a_2<SafeValidator> messagesProvider) {
        return new ActivityMembersInjector(trackerProvider, messagesProvider);
    }
}
