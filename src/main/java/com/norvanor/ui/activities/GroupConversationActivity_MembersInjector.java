/*
 * Dagger members injector that gives a GroupConversationActivity six dependencies, one provider
 * per field. create passes its arguments to the private constructor in the same order, and
 * injectMembers rejects a null activity and then reads each provider once, assigning the result to
 * the matching field.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.activities.helpers.MediaShareHelper;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the six fields GroupConversationActivity reads after getActivityComponent().inject(this),
 * each from its own provider, in the order DaggerUiInjector passes them to create.
 */
public final class GroupConversationActivity_MembersInjector implements MembersInjector<GroupConversationActivity> {
    /**
     * Set once in the constructor. Because each provider has a distinct type, passing them to
     * create out of order fails to compile instead of swapping fields.
     */
    private final Provider<GroupStore> groupsModelProvider;
    private final Provider<EventTracker> bbmTrackerProvider;
    private final Provider<SafeValidator> messageConfigProvider;
    private final Provider<RemoteConfig> featureConfigProvider;
    private final Provider<AssetSharingFeatures> assetFeatureFlagsProvider;
    private final Provider<MediaShareHelper> mediaShareHelperProvider;

    private GroupConversationActivity_MembersInjector(Provider<GroupStore> groupsModelProvider, Provider<EventTracker> bbmTrackerProvider,
            Provider<SafeValidator> messageConfigProvider, Provider<RemoteConfig> featureConfigProvider,
            Provider<AssetSharingFeatures> assetFeatureFlagsProvider, Provider<MediaShareHelper> mediaShareHelperProvider) {
        this.groupsModelProvider = groupsModelProvider;
        this.bbmTrackerProvider = bbmTrackerProvider;
        this.messageConfigProvider = messageConfigProvider;
        this.featureConfigProvider = featureConfigProvider;
        this.assetFeatureFlagsProvider = assetFeatureFlagsProvider;
        this.mediaShareHelperProvider = mediaShareHelperProvider;
    }

    public static MembersInjector<GroupConversationActivity> create(Provider<GroupStore> groupsModelProvider, Provider<EventTracker> bbmTrackerProvider,
            Provider<SafeValidator> messageConfigProvider, Provider<RemoteConfig> featureConfigProvider,
            Provider<AssetSharingFeatures> assetFeatureFlagsProvider, Provider<MediaShareHelper> mediaShareHelperProvider) {
        return new GroupConversationActivity_MembersInjector(groupsModelProvider, bbmTrackerProvider, messageConfigProvider,
                featureConfigProvider, assetFeatureFlagsProvider, mediaShareHelperProvider);
    }

    /**
     * Each call writes all six fields, replacing earlier values if the activity is injected twice.
     */
    @Override
    public void injectMembers(GroupConversationActivity instance) {
        // A null activity throws before any provider is called, so no dependency is created for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order. If a provider's get throws, the fields before
        // it are already set and the rest keep their old values.
        instance.groupsModel = groupsModelProvider.get();
        instance.bbmTracker = bbmTrackerProvider.get();
        instance.messageConfig = messageConfigProvider.get();
        instance.featureConfig = featureConfigProvider.get();
        instance.assetFeatureFlags = assetFeatureFlagsProvider.get();
        instance.mediaShareHelper = mediaShareHelperProvider.get();
    }
}
