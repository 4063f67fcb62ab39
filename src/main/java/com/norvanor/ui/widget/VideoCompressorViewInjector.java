/*
 * Dagger members injector that sets a VideoCompressorView's trackerType field from the
 * EventTracker provider; create builds an injector around that provider.
 */
package com.norvanor.ui.widget;

import dagger.MembersInjector;

import com.norvanor.adapters.trackers.EventTracker;

import javax.inject.Provider;

public final class VideoCompressorViewInjector implements MembersInjector<VideoCompressorView> {
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final void injectMembers(VideoCompressorView instance) {
        // A null instance fails at once with a NullPointerException before the provider is used,
        // and each call takes a new get() from the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.trackerType = this.trackerProvider.get();
    }

    private VideoCompressorViewInjector(Provider<EventTracker> trackerProvider) {
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<VideoCompressorView> create(Provider<EventTracker> trackerProvider) {
        return new VideoCompressorViewInjector(trackerProvider);
    }
}
