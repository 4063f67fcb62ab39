/*
 * Fills the injected fields of a DataStorageUsageActivity from five providers that a static
 * factory receives in a fixed order. The factory hands them to a private constructor, and each
 * injectMembers call asks every provider for one value and writes it into the activity, so the
 * activity must already exist when injection runs.
 */
package com.norvanor.ui.activities;

import android.content.SharedPreferences;

import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.autodownload.AutoDownloadPrefs;

import javax.inject.Provider;

/**
 * Copies five values into DataStorageUsageActivity on each call to injectMembers(Object), one from each
 * provider field. The target's field names do not match the provider names.
 */
public final class DataStorageUsageActivity_MembersInjector implements dagger.MembersInjector {
    private final Provider<AssetSharingFeatures> assetFeatureFlagsProvider;
    private final Provider<AutoDownloadPrefs> autoDownloadPrefsProvider;
    private final Provider<SafeValidator> messageStoreProvider;
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<RemoteConfig> remoteConfigProvider;

    @Override
    public final void injectMembers(Object obj) {
        // Class.cast lets null through, and the check below turns it into a NullPointerException;
        // an object of any other type fails here with a ClassCastException.
        DataStorageUsageActivity dataStorageUsageActivity = DataStorageUsageActivity.class.cast(obj);
        if (dataStorageUsageActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // featureFlags takes the RemoteConfig, autoDownloadPolicy the AssetSharingFeatures and
        // mediaStore the SafeValidator.
        dataStorageUsageActivity.featureFlags = this.remoteConfigProvider.get();
        dataStorageUsageActivity.autoDownloadPolicy = this.assetFeatureFlagsProvider.get();
        dataStorageUsageActivity.autoDownloadPrefs = this.autoDownloadPrefsProvider.get();
        dataStorageUsageActivity.prefs = this.sharedPreferencesProvider.get();
        dataStorageUsageActivity.mediaStore = this.messageStoreProvider.get();
    }

    private DataStorageUsageActivity_MembersInjector(Provider<RemoteConfig> provider, Provider<AssetSharingFeatures> provider2, Provider<AutoDownloadPrefs> provider3, Provider<SharedPreferences> provider4, Provider<SafeValidator> provider5) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails only when injectMembers calls get on it.
        assert provider != null;
        this.remoteConfigProvider = provider;
        assert provider2 != null;
        this.assetFeatureFlagsProvider = provider2;
        assert provider3 != null;
        this.autoDownloadPrefsProvider = provider3;
        assert provider4 != null;
        this.sharedPreferencesProvider = provider4;
        assert provider5 != null;
        this.messageStoreProvider = provider5;
    }

    /**
     * Arguments are positional: RemoteConfig, AssetSharingFeatures, AutoDownloadPrefs,
     * SharedPreferences, then SafeValidator, which is not the order the fields are declared in.
     */
    public static dagger.MembersInjector<DataStorageUsageActivity> create(Provider<RemoteConfig> provider, Provider<AssetSharingFeatures> provider2, Provider<AutoDownloadPrefs> provider3, Provider<SharedPreferences> provider4, Provider<SafeValidator> provider5) {
        return new DataStorageUsageActivity_MembersInjector(provider, provider2, provider3, provider4, provider5);
    }
}
