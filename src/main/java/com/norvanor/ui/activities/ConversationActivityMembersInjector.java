/*
 * Dagger members injector that fills six fields of a ConversationActivity, one from each of six
 * providers of distinct types held for the injector's lifetime. create passes the providers to the
 * private constructor, which asserts that each is non-null. After rejecting a null activity,
 * injectMembers calls get on every provider once and assigns the results.
 */
package com.norvanor.ui.activities;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.activities.helpers.MediaShareHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConversationActivityMembersInjector
implements MembersInjector<ConversationActivity> {
    /**
     * Provider field names do not match what they supply: contactsProvider yields RemoteConfig,
     * messagesProvider a SafeValidator, routerProvider a MediaShareHelper, and accountProvider the
     * BbmdsModel.
     */
    private final Provider<BbmdsModel> accountProvider;
    private final Provider<AssetSharingFeatures> assetsProvider;
    private final Provider<RemoteConfig> contactsProvider;
    private final Provider<SafeValidator> messagesProvider;
    private final Provider<MediaShareHelper> routerProvider;
    private final Provider<EventTracker> trackerProvider;

    @Override
    public final void injectMembers(ConversationActivity parent) {
        ConversationActivity conversationActivity = parent;
        if (parent == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The wiring follows provider types, not field names: featureFlags gets the SafeValidator,
        // locationManager the RemoteConfig, assetsSharingManager the AssetSharingFeatures, and
        // attachMenu the MediaShareHelper.
        conversationActivity.dataStore = this.accountProvider.get();
        // Fields are assigned one after another with no rollback. If a get call throws, the fields
        // set before it keep their values and the later ones stay unset.
        conversationActivity.messageTracker = this.trackerProvider.get();
        conversationActivity.featureFlags = this.messagesProvider.get();
        conversationActivity.locationManager = this.contactsProvider.get();
        conversationActivity.assetsSharingManager = this.assetsProvider.get();
        conversationActivity.attachMenu = this.routerProvider.get();
    }

    /**
     * Parameters run account, tracker, messages, contacts, assets, router, here and in create.
     * Since all six types differ, the compiler rejects any swapped order.
     */
    private ConversationActivityMembersInjector(Provider<BbmdsModel> accountProvider, Provider<EventTracker> trackerProvider, Provider<SafeValidator> messagesProvider, Provider<RemoteConfig> contactsProvider, Provider<AssetSharingFeatures> assetsProvider, Provider<MediaShareHelper> routerProvider) {
        // Each assert guards its own provider and runs only when assertions are enabled.
        assert accountProvider != null;
        this.accountProvider = accountProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert messagesProvider != null;
        this.messagesProvider = messagesProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
        assert assetsProvider != null;
        this.assetsProvider = assetsProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    public static MembersInjector<ConversationActivity> create(Provider<BbmdsModel> accountProvider, Provider<EventTracker> trackerProvider, Provider<SafeValidator> messagesProvider, Provider<RemoteConfig> contactsProvider, Provider<AssetSharingFeatures> assetsProvider, Provider<MediaShareHelper> routerProvider) {
        return new ConversationActivityMembersInjector(accountProvider, trackerProvider, messagesProvider, contactsProvider, assetsProvider, routerProvider);
    }
}
