/*
 * Dagger members injector for StickerDetailFragment. create wraps the two providers. injectMembers
 * rejects a null fragment with NullPointerException, then asks each provider for a value and
 * writes it into the fragment's tracker and fetcher fields.
 */
package com.norvanor.ui.fragments;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.store.http.StickerPackDetailFetcher;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * On every injection, sets StickerDetailFragment's tracker and sticker pack detail fetcher from
 * their providers.
 */
public final class StickerDetailFragmentMembersInjector
implements MembersInjector<StickerDetailFragment> {
    private final Provider<EventTracker> trackerProvider;
    private final Provider<StickerPackDetailFetcher> fetcherProvider;

    private StickerDetailFragmentMembersInjector(Provider<EventTracker> trackerProvider, Provider<StickerPackDetailFetcher> fetcherProvider) {
        // These asserts take effect only when assertions are enabled.
        assert (trackerProvider != null);
        this.trackerProvider = trackerProvider;
        assert (fetcherProvider != null);
        this.fetcherProvider = fetcherProvider;
    }

    public static MembersInjector<StickerDetailFragment> create(Provider<EventTracker> trackerProvider, Provider<StickerPackDetailFetcher> fetcherProvider) {
        return new StickerDetailFragmentMembersInjector(trackerProvider, fetcherProvider);
    }

    @Override
    public final void injectMembers(StickerDetailFragment stickerDetailFragment) {
        if (stickerDetailFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The tracker is assigned before the fetcher is requested, so if the fetcher provider
        // throws, the fragment is left with only its tracker set.
        stickerDetailFragment.tracker = this.trackerProvider.get();
        stickerDetailFragment.fetcher = this.fetcherProvider.get();
    }
}
