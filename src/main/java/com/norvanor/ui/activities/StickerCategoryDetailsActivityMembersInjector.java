/*
 * Injects a SafeValidator into messageStore and an EventTracker into analyticsTracker on a
 * StickerCategoryDetailsActivity. create takes the SafeValidator provider first, the reverse of
 * the field declaration order, and injectMembers assigns in that same order, one get() per
 * provider per call.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StickerCategoryDetailsActivityMembersInjector implements MembersInjector<StickerCategoryDetailsActivity> {
    /**
     * Supplies the EventTracker written to the activity's analyticsTracker field.
     */
    private final Provider<EventTracker> contactTrackerProvider;
    private final Provider<SafeValidator> messagesProvider;

    public static MembersInjector<StickerCategoryDetailsActivity> create(Provider<SafeValidator> messagesProvider, Provider<EventTracker> contactTrackerProvider) {
        return new StickerCategoryDetailsActivityMembersInjector(messagesProvider, contactTrackerProvider);
    }

    private StickerCategoryDetailsActivityMembersInjector(Provider<SafeValidator> messagesProvider, Provider<EventTracker> contactTrackerProvider) {
        // Enforced only with assertions enabled; a null provider otherwise surfaces as an
        // exception during injection.
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert contactTrackerProvider != null;
        this.contactTrackerProvider = contactTrackerProvider;
    }

    @Override
    public final void injectMembers(StickerCategoryDetailsActivity stickerCategoryDetailsActivity) {
        if (stickerCategoryDetailsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        stickerCategoryDetailsActivity.messageStore = this.messagesProvider.get();
        // Skipped if the SafeValidator lookup above throws.
        stickerCategoryDetailsActivity.analyticsTracker = this.contactTrackerProvider.get();
    }
}
