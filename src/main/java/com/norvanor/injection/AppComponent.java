package com.norvanor.injection;

import android.content.SharedPreferences;

import com.norvanor.Alaskaki;
import com.norvanor.BbmService;
import com.norvanor.PreferenceStore;
import com.norvanor.ThresholdCheck;
import com.norvanor.ads.AdsModel;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.adapters.trackers.TrackerSettings;
import com.norvanor.assetssharing.AssetTokenApi;
import com.norvanor.async.OptionalValue;
import com.norvanor.channel.ChannelRepository;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.diagnostics.TimeInAppTracker;
import com.norvanor.group.GroupStore;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.setup.SetupManager;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.timeline.TimelineRepository;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivity;
import com.norvanor.ui.notifications.MessageListManager;
import com.norvanor.ui.notifications.GroupNotificationManager;
import com.norvanor.ui.widget.VideoCompressorView;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Utils;
import com.norvanor.util.autodownload.AutoDownloadPrefs;
import com.norvanor.util.vcard.VCardUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Go by each getter's declared return type, not its name. For example, getCrashReporter returns a
 * BbmdsModel and getEventBus returns a ChannelRepository.
 */
public interface AppComponent {
    AdsModel getAdsModel();

    AssetTokenApi getAssetSyncManager();

    AutoDownloadPrefs getAutoDownloadPrefs();

    RemoteConfig getConfig();

    BbmdsModel getCrashReporter();

    ObservableValue<com.google.common.base.Optional<ContentTimestamps>> getCtCache();

    TimelineRepository getTimelineRepository();

    TrackerFactory getTrackerRegistry();

    TrackerSettings.SettingsBuilder getTrackerBuilder();

    EventTracker getEventTracker();

    ChannelRepository getEventBus();

    ChannelRepository getChannelStore();

    Executor getIoExecutor();

    Executor getMainExecutor();

    SharedPreferences getPreferences();

    PreferenceStore getPreferenceStore();

    OptionalValue<ServiceLayer.BbidCredentials> getNetworkStatusState();

    LocalContactEnhancer getLocalContactEnhancer();

    AdsModel getSyncRepository();

    GroupStore getGroupStore();

    ConsumerListener getConsumerListener();

    ThresholdCheck getSessionManager();

    StorageConfig getStorageConfig();

    GsonConverterFactory getGsonFactory();

    Alaskaki getApplicationInstance();

    /**
     * Both return plain Strings, and nothing in the types tells them apart, so callers must use
     * the right method.
     */
    String getUserId();

    String getAuthToken();

    VCardUtils getMediaCache();

    WalletUi getWalletManager();

    SetupManager getSetupController();

    DanaWalletConfig getWalletRepository();

    Utils getTimeProvider();

    com.norvanor.diagnostics.EventTracker getDiagnostics();

    TimeInAppTracker getTimeInAppTracker();

    LifecycleController lifecycleController();

    /**
     * The data model, which holds the conversations' cached message lists.
     */
    BbmdsModel conversationCache();

    /**
     * Fills the dependencies of an existing BbmService instead of creating one.
     */
    void injectBbmService(BbmService bbmService);

    /**
     * These overloads are chosen by the static type of the argument, and each fills an object that
     * was created elsewhere.
     */
    void inject(ServiceAdvanceWebViewActivity appComponentInject);

    void inject(MessageListManager appComponentInject);

    void inject(GroupNotificationManager appComponentInject);

    void inject(VideoCompressorView appComponentInject);
}
