/*
 * Dagger members injector for PeopleYouKnowFragment. create wraps the tracker provider. Each
 * injectMembers call rejects a null fragment with NullPointerException, then stores whatever the
 * provider returns in the fragment's tracker field.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EmptyTrackerOne;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * On every injection, sets PeopleYouKnowFragment's tracker from its provider.
 */
public final class PeopleYouKnowFragment_MembersInjector
implements MembersInjector<PeopleYouKnowFragment> {
    private final Provider<EmptyTrackerOne> trackerProvider;

    private PeopleYouKnowFragment_MembersInjector(Provider<EmptyTrackerOne> trackerProvider) {
        // The assert runs only when assertions are enabled; otherwise a null provider is stored
        // and the first injection throws when it calls get.
        assert (trackerProvider != null);
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<PeopleYouKnowFragment> create(Provider<EmptyTrackerOne> trackerProvider) {
        return new PeopleYouKnowFragment_MembersInjector(trackerProvider);
    }

    @Override
    public final void injectMembers(PeopleYouKnowFragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        fragment.tracker = this.trackerProvider.get();
    }
}
