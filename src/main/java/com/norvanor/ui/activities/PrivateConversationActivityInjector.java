/*
 * Fills four fields of a PrivateConversationActivity: contactStore from a RemoteConfig provider,
 * messageRepository from a SafeValidator provider, assetSharingConfig from an AssetSharingFeatures
 * provider and messageTracker from an EventTracker provider. create forwards the providers in that
 * order to the private constructor, and each injectMembers call asks every provider once, in that
 * same order.
 */
package com.norvanor.ui.activities;

import dagger.MembersInjector;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import javax.inject.Provider;

public final class PrivateConversationActivityInjector
        implements MembersInjector<PrivateConversationActivity> {
    private final Provider<RemoteConfig> sessionProvider;
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<AssetSharingFeatures> assetsProvider;
    private final Provider<EventTracker> trackerProvider;

    /**
     * Each assert only runs with assertions enabled; otherwise a null provider is stored and fails
     * at its get().
     */
    private PrivateConversationActivityInjector(Provider<RemoteConfig> sessionProvider,
                                                Provider<SafeValidator> messagesProvider,
                                                Provider<AssetSharingFeatures> assetsProvider,
                                                Provider<EventTracker> trackerProvider) {
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert assetsProvider != null;
        this.assetsProvider = assetsProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Parameters must follow the order RemoteConfig, SafeValidator, AssetSharingFeatures,
     * EventTracker; the distinct types make a swapped call a compile error.
     */
    public static MembersInjector<PrivateConversationActivity> create(
            Provider<RemoteConfig> sessionProvider, Provider<SafeValidator> messagesProvider,
            Provider<AssetSharingFeatures> assetsProvider, Provider<EventTracker> trackerProvider) {
        return new PrivateConversationActivityInjector(sessionProvider,messagesProvider,assetsProvider,trackerProvider);
    }

    @Override
    public void injectMembers(PrivateConversationActivity instance) {
        // A null target throws before any of the four providers is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignments are sequential, so if the AssetSharingFeatures get() throws, contactStore
        // and messageRepository are set but assetSharingConfig and messageTracker are not.
        instance.contactStore = sessionProvider.get();
        instance.messageRepository = messagesProvider.get();
        instance.assetSharingConfig = assetsProvider.get();
        instance.messageTracker = trackerProvider.get();
    }
}
