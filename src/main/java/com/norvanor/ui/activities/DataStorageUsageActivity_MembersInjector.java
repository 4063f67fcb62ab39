package com.norvanor.ui.activities;

import android.content.SharedPreferences;

import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.autodownload.AutoDownloadPrefs;

import javax.a.a_2;

/**
 * Copies five values into DataStorageUsageActivity on each call to a(Object), one from each
 * provider field. The target's field names do not match the provider names.
 */
public final class DataStorageUsageActivity_MembersInjector implements a.a_2 {
    private final a_2<AssetSharingFeatures> assetFeatureFlagsProvider;
    private final a_2<AutoDownloadPrefs> autoDownloadPrefsProvider;
    private final a_2<SafeValidator> messageStoreProvider;
    private final a_2<SharedPreferences> sharedPreferencesProvider;
    private final a_2<RemoteConfig> remoteConfigProvider;

    @Override
    public final void a(Object obj) {
        // Class.cast lets null through and throws ClassCastException for any other type, so null
        // needs its own check below.
        DataStorageUsageActivity dataStorageUsageActivity = DataStorageUsageActivity.class.cast(obj);
        if (dataStorageUsageActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // featureFlags takes the RemoteConfig, autoDownloadPolicy the AssetSharingFeatures and
        // mediaStore the SafeValidator.
        dataStorageUsageActivity.featureFlags = this.remoteConfigProvider.a();
        dataStorageUsageActivity.autoDownloadPolicy = this.assetFeatureFlagsProvider.a();
        dataStorageUsageActivity.autoDownloadPrefs = this.autoDownloadPrefsProvider.a();
        dataStorageUsageActivity.prefs = this.sharedPreferencesProvider.a();
        dataStorageUsageActivity.mediaStore = this.messageStoreProvider.a();
    }

    /**
     * The asserts only run when assertions are enabled. Otherwise a null provider is stored and
     * fails later, at injection.
     */
    private DataStorageUsageActivity_MembersInjector(a_2<RemoteConfig> provider, a_2<AssetSharingFeatures> provider2, a_2<AutoDownloadPrefs> provider3, a_2<SharedPreferences> provider4, a_2<SafeValidator> provider5) {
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

    public static a.a_2<DataStorageUsageActivity> create(a_2<RemoteConfig> provider, a_2<AssetSharingFeatures> provider2, a_2<AutoDownloadPrefs> provider3, a_2<SharedPreferences> provider4, a_2<SafeValidator> provider5) {
        return new DataStorageUsageActivity_MembersInjector(provider, provider2, provider3, provider4, provider5);
    }
}
