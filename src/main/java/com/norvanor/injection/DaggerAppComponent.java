/*
 * Builds the application's dependency graph once, in the constructor, from the four modules held
 * on a Builder, then serves it through the AppComponent getters and inject methods. Most bindings
 * are wrapped in DoubleCheck.provider, which creates the value on the first get() and returns that
 * same instance afterwards, so getters that share a field hand out one shared object. Constructor
 * order matters: each provider must be assigned before it is passed to a later factory, because an
 * unassigned field is still null at that point. The inject methods forward to MembersInjectors
 * prepared in the constructor, and lifecycleController is built lazily under the component's lock.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;

import io.reactivex.Flowable;

import com.norvanor.Alaskaki;
import com.norvanor.BbmService;
import com.norvanor.PreferenceStore;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.adapters.trackers.TrackerSettings;
import com.norvanor.ads.AdsModel;
import com.norvanor.diagnostics.NetworkTestManager;
import com.norvanor.diagnostics.TimeInAppTracker;
import com.norvanor.assetssharing.BusAssetUploader;
import com.norvanor.assetssharing.AssetTokenApi;
import com.norvanor.assetssharing.SharingFactory;
import com.norvanor.assetssharing.auth.TokenHolder;
import com.norvanor.channel.ChannelRepository;
import com.norvanor.channel.HttpChannelManager;
import com.norvanor.channel.ImagePresenterFactory;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.group.GroupStore;
import com.norvanor.messages2.MessageEvent;
import com.norvanor.setup.SetupManager;
import com.norvanor.async.OptionalValue;
import com.norvanor.stickers.StickerMessageHandler;
import com.norvanor.stickers.StickerMessageHandlerFactory;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.timeline.TimelineRepository;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivity;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivityMembersInjector;
import com.norvanor.ui.notifications.MessageListManager;
import com.norvanor.ui.notifications.MessageListManagerInjector;
import com.norvanor.ui.notifications.BbmNotificationManager;
import com.norvanor.ui.notifications.GroupNotificationManager;
import com.norvanor.ui.widget.VideoCompressorView;
import com.norvanor.ui.widget.VideoCompressorViewInjector;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Utils;
import com.norvanor.util.autodownload.AutoDownloadPrefs;
import com.norvanor.util.media.PlentyEventHandler;
import com.norvanor.util.message.MediaMessageHandler;
import com.norvanor.util.message.VideoMessageHandler;
import com.norvanor.util.vcard.VCardUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;
import com.google.gson.Gson;

import java.util.concurrent.Executor;

import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerAppComponent implements AppComponent {
    /**
     * One cached BbmdsModel, reached through getCrashReporter and conversationCache() and passed
     * into many of the factories below.
     */
    private javax.inject.Provider<BbmdsModel> storage;

    private dagger.MembersInjector<ServiceAdvanceWebViewActivity> advanceWebViewInjector;

    private javax.inject.Provider<NetworkTestManager> conversationCache;
    private javax.inject.Provider<GroupStore> mediaStore;
    private javax.inject.Provider<Alaskaki> application;
    private javax.inject.Provider<MediaMessageHandler> networkMonitor;
    private javax.inject.Provider<VideoMessageHandler> connectivityMonitor;
    private javax.inject.Provider<PlentyEventHandler> scheduler;

    private dagger.MembersInjector<BbmService> bbmServiceInjector;

    private javax.inject.Provider<BbmNotificationManager> presenterProvider;
    private dagger.MembersInjector<MessageListManager> presenterInjector;

    private dagger.MembersInjector<VideoCompressorView> videoCompressorInjector;

    private javax.inject.Provider<com.norvanor.diagnostics.EventTracker> settingsStore;
    private javax.inject.Provider<Executor> ioExecutor;
    private javax.inject.Provider<Executor> networkExecutor;
    private javax.inject.Provider<SharedPreferences> sharedPreferences;
    private javax.inject.Provider<PreferenceStore> appServices;
    private javax.inject.Provider<OptionalValue<ServiceLayer.BbidCredentials>> eventBus;
    private javax.inject.Provider<LocalContactEnhancer> keyStore;
    private javax.inject.Provider<AdsModel> contactRepository;
    private javax.inject.Provider<StickerMessageHandler> stickerManager;
    private javax.inject.Provider<EventTracker> trackerAdapter;
    private javax.inject.Provider<ConsumerListener> messageRepository;
    private javax.inject.Provider<Gson> gson;
    private javax.inject.Provider<GsonConverterFactory> gsonConverterFactory;
    private javax.inject.Provider<String> baseUrl;
    private javax.inject.Provider<String> appLinksUrl;
    private javax.inject.Provider<StorageConfig> cacheSettings;
    private javax.inject.Provider<ObservableValue<com.google.common.base.Optional<ContentTimestamps>>> storeResultHolder;
    private javax.inject.Provider<VCardUtils> deviceInfo;
    private javax.inject.Provider<AutoDownloadPrefs> logger;
    private javax.inject.Provider<SetupManager> setupManager;
    private javax.inject.Provider<RemoteConfig> userManager;
    private javax.inject.Provider<DanaWalletConfig> walletSettings;
    private javax.inject.Provider<WalletUi> walletManager;
    private javax.inject.Provider<Utils> preferences;
    private javax.inject.Provider<TimeInAppTracker> contactCache;
    private javax.inject.Provider<Flowable<MessageEvent>> stateHolder;
    private javax.inject.Provider<Flowable<ServiceLayerMessage>> sessionHolder;
    private javax.inject.Provider<TokenHolder> assetDownloader;
    private javax.inject.Provider<HttpChannelManager> mediaUploadManager;
    private javax.inject.Provider<ChannelRepository> mediaUploader;
    private javax.inject.Provider<TokenHolder> tokenHolder;
    private javax.inject.Provider<BusAssetUploader> assetSharingRepository;
    private javax.inject.Provider<AssetTokenApi> assetSharingCoordinator;
    private javax.inject.Provider<TimelineRepository> timelineManager;
    private javax.inject.Provider<TrackerFactory> trackerRegistry;
    private javax.inject.Provider<TrackerSettings.SettingsBuilder> trackerStore;
    private javax.inject.Provider<ThresholdCheck> webSocketClient;

    /**
     * The byte argument is ignored, and the call forwards to the private constructor.
     */
    public DaggerAppComponent(Builder builder, byte b) {
        this(builder);
    }

    private DaggerAppComponent(Builder builder) {
        // The assert checks only when assertions are enabled. Otherwise a null builder fails with
        // a NullPointerException at its first field read.
        assert builder != null;
        // storage is assigned first because ten later bindings in this constructor take it.
        // DoubleCheck makes them all share one BbmdsModel.
        storage = dagger.internal.DoubleCheck.provider(ConfigFactory.create(builder.appModule));
        // builder.networkModule is a TrackersModule, not the NetworkModule used by the factories
        // in this package. Nine later bindings take trackerAdapter, so it too precedes its users.
        trackerAdapter = dagger.internal.DoubleCheck.provider(EventTrackerInstanceFactory.create(builder.networkModule));
        userManager = dagger.internal.DoubleCheck.provider(RemoteConfigFactory.create(builder.dataModule));
        // walletSettings needs storage and userManager, and walletManager on the next line needs
        // walletSettings, so these assignments cannot be reordered.
        walletSettings = dagger.internal.DoubleCheck.provider(WalletFactory.create(builder.dataModule, storage, userManager));
        walletManager = dagger.internal.DoubleCheck.provider(WalletServiceFactory.create(builder.dataModule, walletSettings, trackerAdapter));
        // A MembersInjector is not cached itself. Each inject call pulls from these four
        // providers, which all return cached instances.
        advanceWebViewInjector = ServiceAdvanceWebViewActivityMembersInjector.create(storage, trackerAdapter, walletManager, walletSettings);
        // conversationCache, a NetworkTestManager, is built from trackerAdapter, cached, and
        // handed to bbmServiceInjector below.
        conversationCache = dagger.internal.DoubleCheck.provider(ProvideAnalyticsFactory.create(builder.dataModule, trackerAdapter));
        // mediaStore comes from appModule and is shared by bbmServiceInjector, presenterProvider
        // and getGroupStore.
        mediaStore = dagger.internal.DoubleCheck.provider(GroupStoreFactory.create(builder.appModule));
        // application must exist before the two context factories, setupManager and
        // lifecycleController read it.
        application = dagger.internal.DoubleCheck.provider(AlaskakiFactory.create(builder.dataModule));
        // networkMonitor, connectivityMonitor and scheduler are assigned without DoubleCheck, unlike
        // most fields. They exist only to feed bbmServiceInjector below.
        networkMonitor = ContextProviderFactory.create(builder.dataModule, application);
        connectivityMonitor = ContextHelperFactory.create(builder.dataModule, application);
        scheduler = CacheFactory.create(builder.dataModule, trackerAdapter);
        // Three of the six inputs are cached: conversationCache, mediaStore and storage. The other
        // three are asked of their factories again on every injectBbmService call.
        bbmServiceInjector = com.norvanor.BbmServiceMembersInjector.create(conversationCache, mediaStore, storage, networkMonitor, connectivityMonitor, scheduler);
        // presenterProvider combines storage and mediaStore, so both must be assigned above it.
        presenterProvider = dagger.internal.DoubleCheck.provider(ViewFactory.create(builder.dataModule, storage, mediaStore));
        // This injector depends only on presenterProvider, so each injected MessageListManager
        // receives the one cached BbmNotificationManager.
        presenterInjector = MessageListManagerInjector.create(presenterProvider);
        videoCompressorInjector = VideoCompressorViewInjector.create(trackerAdapter);
        settingsStore = dagger.internal.DoubleCheck.provider(ClientFactory.create(builder.dataModule));
        ioExecutor = dagger.internal.DoubleCheck.provider(BackgroundExecutorFactory.create(builder.dataModule));
        networkExecutor = dagger.internal.DoubleCheck.provider(ExecutorFactory.create(builder.dataModule));
        // sharedPreferences is also the input of logger, built from PreferencesStoreFactory
        // further down.
        sharedPreferences = dagger.internal.DoubleCheck.provider(ProvideSharedPreferencesFactory.create(builder.dataModule));
        appServices = dagger.internal.DoubleCheck.provider(ProvidePreferencesWrapperFactory.create(builder.dataModule));
        eventBus = dagger.internal.DoubleCheck.provider(RepositoryFactory.create(builder.dataModule));
        keyStore = dagger.internal.DoubleCheck.provider(PykFactory.create(builder.dataModule));
        contactRepository = dagger.internal.DoubleCheck.provider(ClientManagerFactory.create(builder.appModule));
        // stickerManager feeds messageRepository on the next line, which is what
        // getConsumerListener returns.
        stickerManager = dagger.internal.DoubleCheck.provider(StickerMessageHandlerFactory.create(storage, trackerAdapter));
        messageRepository = dagger.internal.DoubleCheck.provider(StickerStoreFactory.create(builder.dataModule, stickerManager));
        // gson is cached, so getGsonFactory returns one cached converter factory built over this
        // one Gson.
        gson = dagger.internal.DoubleCheck.provider(GsonFactory.create(builder.dataModule));
        gsonConverterFactory = dagger.internal.DoubleCheck.provider(GsonConverterProvider.create(builder.dataModule, gson));
        // baseUrl and appLinksUrl are not wrapped in DoubleCheck, so getUserId and getAuthToken
        // ask their factories again on every call.
        baseUrl = StringProviderFactory.create(builder.dataModule);
        appLinksUrl = ProvideStringFactory.create(builder.dataModule);
        cacheSettings = dagger.internal.DoubleCheck.provider(ForwardingFactory.create(builder.appModule));
        storeResultHolder = dagger.internal.DoubleCheck.provider(StoreCacheFactory.create(builder.dataModule));
        deviceInfo = dagger.internal.DoubleCheck.provider(UtilResourceFactory.create(builder.dataModule));
        // logger is built from the cached SharedPreferences that getPreferences also returns.
        logger = dagger.internal.DoubleCheck.provider(PreferencesStoreFactory.create(builder.dataModule, sharedPreferences));
        setupManager = dagger.internal.DoubleCheck.provider(ProvideSetupFactory.create(builder.dataModule, application));
        preferences = dagger.internal.DoubleCheck.provider(UtilsFactory.create(builder.dataModule));
        contactCache = dagger.internal.DoubleCheck.provider(ProvideChannelFactory.create(builder.dataModule, trackerAdapter));
        // stateHolder is derived from storage, and sessionHolder from stateHolder. sessionHolder
        // then feeds mediaUploadManager, so this pair must come before it.
        stateHolder = dagger.internal.DoubleCheck.provider(SubjectFactory.create(builder.appModule, storage));
        sessionHolder = dagger.internal.DoubleCheck.provider(ObservableFactory.create(builder.appModule, stateHolder));
        // assetDownloader and tokenHolder are both TokenHolder providers built by different
        // stickerModule factories. mediaUploadManager takes assetDownloader and
        // assetSharingRepository takes tokenHolder, so they are not interchangeable.
        assetDownloader = dagger.internal.DoubleCheck.provider(BbmChannelsAuthFactory.create(builder.stickerModule));
        // mediaUploadManager is uncached, but it is used only as the input to mediaUploader, whose
        // DoubleCheck keeps the single ChannelRepository built from it.
        mediaUploadManager = ImagePresenterFactory.create(sessionHolder, userManager, storage, trackerAdapter, assetDownloader);
        mediaUploader = dagger.internal.DoubleCheck.provider(SettingsFactory.create(builder.stickerModule, mediaUploadManager));
        tokenHolder = dagger.internal.DoubleCheck.provider(BbmalaskaAuthFactory.create(builder.stickerModule));
        // Likewise uncached; assetSharingCoordinator caches the AssetTokenApi built over it.
        assetSharingRepository = SharingFactory.create(storage, userManager, tokenHolder);
        assetSharingCoordinator = dagger.internal.DoubleCheck.provider(AssetsManagerFactory.create(builder.stickerModule, assetSharingRepository));
        // timelineManager, and trackerStore below, both take storage and userManager, which are
        // assigned well above.
        timelineManager = dagger.internal.DoubleCheck.provider(TimelineFactory.create(builder.appModule, storage, userManager));
        trackerRegistry = dagger.internal.DoubleCheck.provider(ProvideTrackerFactory.create(builder.dataModule, trackerAdapter));
        trackerStore = dagger.internal.DoubleCheck.provider(AnalyticsTrackerFactory.create(builder.dataModule, storage, userManager));
        // webSocketClient needs only dataModule, so nothing depends on its place in this sequence.
        webSocketClient = dagger.internal.DoubleCheck.provider(ConfigurationFactory.create(builder.dataModule));
    }

    /**
     * createBuilder sets none of the four module fields, and the constructor reads each one as it
     * stands, so they need assigning first.
     */
    public static Builder createBuilder() {
        return new Builder((byte) 0);
    }

    @Override
    public final void inject(ServiceAdvanceWebViewActivity serviceAdvanceWebViewActivity) {
        // Fills the activity's injected members from storage, trackerAdapter, walletManager and
        // walletSettings.
        advanceWebViewInjector.injectMembers(serviceAdvanceWebViewActivity);
    }

    @Override
    public final void injectBbmService(BbmService bbmService) {
        // Each call re-reads the three uncached inputs, so two injected services may get distinct
        // objects from them while sharing the cached ones.
        bbmServiceInjector.injectMembers(bbmService);
    }

    @Override
    public final void inject(MessageListManager messageListManager) {
        presenterInjector.injectMembers(messageListManager);
    }

    @Override
    public final void inject(GroupNotificationManager notificationManager) {
        // Unlike the other inject methods, this one uses the no-op members injector rather
        // than a field built in the constructor.
        dagger.internal.MembersInjectors.<GroupNotificationManager>noOp().injectMembers(notificationManager);
    }

    @Override
    public final void inject(VideoCompressorView videoCompressorView) {
        // Injects only the adapters EventTracker, which is the cached trackerAdapter.
        videoCompressorInjector.injectMembers(videoCompressorView);
    }

    @Override
    public final com.norvanor.diagnostics.EventTracker getDiagnostics() {
        // Returns the cached diagnostics EventTracker from ClientFactory. It is a different type
        // from the adapters EventTracker behind getEventTracker.
        return settingsStore.get();
    }

    @Override
    public final BbmdsModel getCrashReporter() {
        return storage.get();
    }

    @Override
    public final GroupStore getGroupStore() {
        return mediaStore.get();
    }

    @Override
    public final Executor getIoExecutor() {
        return ioExecutor.get();
    }

    @Override
    public final Executor getMainExecutor() {
        // This returns networkExecutor, built by ExecutorFactory. getIoExecutor returns the value
        // from BackgroundExecutorFactory.
        return networkExecutor.get();
    }

    @Override
    public final SharedPreferences getPreferences() {
        return sharedPreferences.get();
    }

    @Override
    public final PreferenceStore getPreferenceStore() {
        return appServices.get();
    }

    @Override
    public final OptionalValue<ServiceLayer.BbidCredentials> getNetworkStatusState() {
        return eventBus.get();
    }

    @Override
    public final LocalContactEnhancer getLocalContactEnhancer() {
        return keyStore.get();
    }

    @Override
    public final AdsModel getAdsModel() {
        return contactRepository.get();
    }

    /**
     * Same provider as getAdsModel, so both getters return one AdsModel instance.
     */
    @Override
    public final AdsModel getSyncRepository() {
        return contactRepository.get();
    }

    /**
     * getChannelStore and getEventBus read the same provider and return one ChannelRepository.
     */
    @Override
    public final ChannelRepository getChannelStore() {
        return mediaUploader.get();
    }

    @Override
    public final EventTracker getEventTracker() {
        // Returns the same trackerAdapter instance that the injectors above were given.
        return trackerAdapter.get();
    }

    @Override
    public final ConsumerListener getConsumerListener() {
        return messageRepository.get();
    }

    @Override
    public final RemoteConfig getConfig() {
        // userManager is the cached RemoteConfig that the wallet, channel, sharing, timeline and
        // tracker bindings were built with.
        return userManager.get();
    }

    @Override
    public final GsonConverterFactory getGsonFactory() {
        return gsonConverterFactory.get();
    }

    @Override
    public final Alaskaki getApplicationInstance() {
        return application.get();
    }

    @Override
    public final String getUserId() {
        return baseUrl.get();
    }

    @Override
    public final String getAuthToken() {
        return appLinksUrl.get();
    }

    @Override
    public final StorageConfig getStorageConfig() {
        return cacheSettings.get();
    }

    @Override
    public final ObservableValue<com.google.common.base.Optional<ContentTimestamps>> getCtCache() {
        return storeResultHolder.get();
    }

    @Override
    public final VCardUtils getMediaCache() {
        return deviceInfo.get();
    }

    /**
     * walletManager is the end of the storage, userManager and walletSettings chain built at the
     * top of the constructor.
     */
    @Override
    public final WalletUi getWalletManager() {
        return walletManager.get();
    }

    @Override
    public final AutoDownloadPrefs getAutoDownloadPrefs() {
        return logger.get();
    }

    @Override
    public final SetupManager getSetupController() {
        return setupManager.get();
    }

    @Override
    public final DanaWalletConfig getWalletRepository() {
        return walletSettings.get();
    }

    @Override
    public final Utils getTimeProvider() {
        return preferences.get();
    }

    @Override
    public final TimeInAppTracker getTimeInAppTracker() {
        return contactCache.get();
    }

    /**
     * Not a provider field: it is built on the first lifecycleController() call and kept for the
     * life of the component.
     */
    private LifecycleController lifecycleController;

    @Override
    public final synchronized LifecycleController lifecycleController() {
        // The synchronized method makes this check-then-assign atomic, so concurrent first calls
        // still create only one controller. Later calls return the stored one without touching
        // application or contactCache.
        if (lifecycleController == null) {
            // contactCache is the TimeInAppTracker also returned by getTimeInAppTracker, so the
            // controller and that getter share one instance.
            lifecycleController = new LifecycleController(application.get(), contactCache.get());
        }
        return lifecycleController;
    }

    @Override
    public final BbmdsModel conversationCache() {
        // Same provider as getCrashReporter; both return the single cached BbmdsModel.
        return storage.get();
    }

    @Override
    public final ChannelRepository getEventBus() {
        return mediaUploader.get();
    }

    @Override
    public final AssetTokenApi getAssetSyncManager() {
        return assetSharingCoordinator.get();
    }

    @Override
    public final TimelineRepository getTimelineRepository() {
        return timelineManager.get();
    }

    @Override
    public final TrackerFactory getTrackerRegistry() {
        return trackerRegistry.get();
    }

    @Override
    public final TrackerSettings.SettingsBuilder getTrackerBuilder() {
        return trackerStore.get();
    }

    @Override
    public final ThresholdCheck getSessionManager() {
        return webSocketClient.get();
    }

    /**
     * Holds the four module instances the constructor reads. The fields are public and unset until
     * assigned, and createBuilder is the public way to obtain a Builder.
     */
    public static final class Builder {
        public TokenSource appModule;
        public AssetsModule stickerModule;
        public TrackersModule networkModule;
        public AlaskakiModule dataModule;

        private Builder() {
        }

        /**
         * Package-visible, and it only forwards to the private no-arg constructor; the byte is
         * ignored.
         */
        Builder(byte b) {
            this();
        }
    }
}
