/*
 * Dagger members injector for SearchResultsFragment. Each injectMembers call takes a value from
 * the EventTracker provider and writes it into the fragment's tracker field; a null fragment is
 * rejected with NullPointerException.
 */
package com.norvanor.search;

import com.norvanor.adapters.trackers.EventTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragmentMembersInjector implements MembersInjector<SearchResultsFragment> {
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final void injectMembers(SearchResultsFragment searchResultsFragment) {
        if (searchResultsFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        searchResultsFragment.tracker = this.trackerProvider.get();
    }

    private SearchFragmentMembersInjector(Provider<EventTracker> provider) {
        // The null check is an assert, so it only runs when assertions are enabled.
        assert provider != null;
        this.trackerProvider = provider;
    }

    public static MembersInjector<SearchResultsFragment> create(Provider<EventTracker> provider) {
        return new SearchFragmentMembersInjector(provider);
    }
}
