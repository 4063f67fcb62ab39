/*
 * Fills a MediaPreviewActivity's injected fields from three providers given to create.
 * injectMembers rejects a null activity. Otherwise it calls get once per field, so assetStore and
 * sharedAssetStore each receive a separate get from busProvider.
 */
package com.norvanor.media.preview;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.coreconfig.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaPreviewActivityMembersInjector implements MembersInjector<MediaPreviewActivity> {
    private final Provider<RemoteConfig> busProvider;
    private final Provider<AssetSharingFeatures> assetSharingProvider;
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final void injectMembers(MediaPreviewActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.assetStore = this.busProvider.get();
        instance.assetSharingConfig = this.assetSharingProvider.get();
        instance.sharedAssetStore = this.busProvider.get();
        instance.eventTracker = this.trackerProvider.get();
    }

    private MediaPreviewActivityMembersInjector(Provider<RemoteConfig> busProvider,
                                                Provider<AssetSharingFeatures> assetSharingProvider,
                                                Provider<EventTracker> trackerProvider) {
        // These checks run only when Java assertions are enabled. Otherwise a null provider is
        // stored and fails on the first injection.
        assert busProvider != null;
        this.busProvider = busProvider;
        assert assetSharingProvider != null;
        this.assetSharingProvider = assetSharingProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    public static MembersInjector<MediaPreviewActivity> create(Provider<RemoteConfig> busProvider,
                                                              Provider<AssetSharingFeatures> assetSharingProvider,
                                                              Provider<EventTracker> trackerProvider) {
        return new MediaPreviewActivityMembersInjector(busProvider, assetSharingProvider, trackerProvider);
    }
}
