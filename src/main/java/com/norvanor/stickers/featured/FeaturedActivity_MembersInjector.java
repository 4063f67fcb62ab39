/*
 * Gives a FeaturedStickerFragment its presenter, data model and event tracker. create wraps three
 * Dagger providers, and injectMembers pulls one value from each into the fragment's fields.
 */
package com.norvanor.stickers.featured;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.chat.BbmdsModel;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class FeaturedActivity_MembersInjector implements MembersInjector<FeaturedStickerFragment> {
    private final Provider<BbmdsModel> analyticsProvider;
    private final Provider<FeaturedStickerPresenter> featuredProvider;
    private final Provider<EventTracker> trackerProvider;

    /**
     * The arguments arrive in the order presenter, model, tracker. A null provider is caught here
     * only when JVM assertions are enabled.
     */
    private FeaturedActivity_MembersInjector(Provider<FeaturedStickerPresenter> featuredProvider, Provider<BbmdsModel> analyticsProvider, Provider<EventTracker> trackerProvider) {
        assert featuredProvider != null;
        this.featuredProvider = featuredProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public final void injectMembers(FeaturedStickerFragment instance) {
        // A null fragment is rejected before any provider is asked for a value, so no provider
        // side effects happen for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field gets a fresh get on every call. analyticsProvider feeds mBbmdsModel and
        // trackerProvider feeds bbmTracker, despite the provider names.
        instance.presenter = this.featuredProvider.get();
        instance.mBbmdsModel = this.analyticsProvider.get();
        instance.bbmTracker = this.trackerProvider.get();
    }

    public static MembersInjector<FeaturedStickerFragment> create(Provider<FeaturedStickerPresenter> featuredProvider, Provider<BbmdsModel> analyticsProvider, Provider<EventTracker> trackerProvider) {
        return new FeaturedActivity_MembersInjector(featuredProvider, analyticsProvider, trackerProvider);
    }
}
