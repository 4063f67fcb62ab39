/*
 * Sets up the whole app when it launches. It builds the dependency graph, starts and binds the
 * service layer, and shares models through companion statics. onCreate runs a fixed sequence:
 * remote config, crash reporting, the Dagger component, IDS, logging, native libraries,
 * notification sources, the event tracker, starting and binding the service, image and HTTP
 * caches, setup monitors, and finally the upgrade check. When the service connects,
 * serviceConnection points three DelegatingConnections and three OptionalValue caches at the bound
 * service and refreshes the auth state. Most companion getters dereference instance with !!, so
 * they work only after onCreate has set it.
 */
package com.norvanor

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.http.HttpResponseCache
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.bbm.ap.Platform
import com.garrobex.ids.IDS
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Fabric
import com.norvanor.phone.LocalContact
import com.norvanor.phone.LocalContactEnhancer
import com.norvanor.ads.AdsModel
import com.norvanor.async.ComputedValue
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.OptionalValue
import com.norvanor.async.Value
import com.norvanor.bali.ui.main.AppLifecycleHandler
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.contacts.ContactsSyncManager
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.diagnostics.EventTracker
import com.norvanor.diagnostics.TimeInAppTracker
import com.norvanor.group.GroupStore
import com.norvanor.injection.AppComponent
import com.norvanor.injection.AppModule
import com.norvanor.injection.DaggerAppComponent
import com.norvanor.injection.DaggerUiInjector
import com.norvanor.injection.AlaskakiModule
import com.norvanor.injection.AssetsModule
import com.norvanor.injection.NetworkModule
import com.norvanor.injection.TrackersModule
import com.norvanor.injection.UiInjector
import com.norvanor.injection.UiModule
import com.norvanor.injection.TokenSource
import com.norvanor.log.Logger
import com.norvanor.monitor.MonitorFlags
import com.norvanor.nativeservice.ServiceLayerConnection
import com.norvanor.nativeservice.ConnectionState
import com.norvanor.nativeservice.DelegatingConnection
import com.norvanor.nativeservice.NativeLibraryLoader
import com.norvanor.nativeservice.ServiceLayer
import com.norvanor.setup.SetupManager
import com.norvanor.setup.SetupScreenState
import com.norvanor.suggestions.ContactSuggestionLoader
import com.norvanor.ui.notifications.BbmNotificationManager
import com.norvanor.ui.notifications.ChannelNotificationManager
import com.norvanor.ui.notifications.MessageListManager
import com.norvanor.ui.notifications.GroupNotificationManager
import com.norvanor.util.ClientIdentity
import com.norvanor.util.ObservableValue
import com.norvanor.util.PermissionUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.TransferCleanupCondition
import com.norvanor.util.inlineimage.InlineImageManager
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executor

import javax.net.ssl.TrustManagerFactory

/**
 * Central point of control for the BBM Java classes
 *
 * @property ctx use this Context throughout BBM
 */
open class Alaskaki : MultiDexApplication(), BbmContext {

    /**
     * Holds state reached statically from anywhere in the app. Fields such as appModel,
     * eventTracker, notificationManager and setupManager stay null until onCreate assigns them.
     */
    companion object {
        /**
         * Set in the instance initializer from applicationContext. This class overrides that to
         * return itself, so ctx is the Alaskaki object from construction onward.
         */
        @JvmStatic
        var ctx: Context? = null
        /**
         * Assigned only on the non-RIM path of onCreate, after the Dagger component and IDS have
         * been set up.
         */
        private var instance: Alaskaki? = null
        /**
         * Built lazily by createTrustManagerFactory and kept for later calls. It is put back to
         * null when a build throws, so the next call tries again.
         */
        private var trustManagerFactory: TrustManagerFactory? = null
        /**
         * Reset to false in onCreate and set to true at the end of onServiceConnected.
         * onServiceDisconnected does not touch it.
         */
        private var serviceConnected: Boolean = false
        /**
         * Sent as an extra on both the start intent and the bind intent, so it must be set before
         * onCreate starts the service to have any effect.
         */
        @JvmStatic
        var mockService = false

        /** True from stopServices until the services resume, so late watchers log no errors for the models going away. */
        @JvmField
        var isShuttingDown = false

        /** Keeps the setup screens' loading spinners hidden while set. */
        @JvmField
        var hideLoadingIndicators = false

        /** Binds the service layer if it is not bound yet, so the requests sent next reach the core. */
        @JvmStatic
        fun ensureStarted() {
            // Throws NullPointerException if called before onCreate has set instance. A second
            // call is harmless because bindServiceLayer returns early once bound.
            instance!!.bindServiceLayer()
        }

        /**
         * Created in onCreate. onTrimMemory checks it for null before clearing the avatar caches.
         */
        private var appModel: BadgeCounts? = null
        /**
         * Created in onCreate. onServiceSettingsLoaded dereferences it with !!, so that call must
         * come after onCreate.
         */
        private var eventTracker: EventTracker? = null
        /**
         * Receives three sources in onCreate: the chat list, the channel list and group invites.
         */
        private var notificationManager: BbmNotificationManager? = null
        /**
         * Built with a default BbidCredentials and switched to the service's layerCache in
         * onServiceConnected. resumeIfRequired reads its hasError flag.
         */
        @JvmStatic
        val connectionStateCache: OptionalValue<ServiceLayer.BbidCredentials> = OptionalValue(ServiceLayer.BbidCredentials())
        /**
         * Built with a default ConnectionSnapshot and pointed at the service's statusCache when
         * the service connects.
         */
        private val serviceStatusCache: OptionalValue<ServiceLayer.ConnectionSnapshot> =
                OptionalValue(ServiceLayer.ConnectionSnapshot())
        /**
         * Built with false and pointed at the service layer's readyState when the service
         * connects. It is read through isBooleanStateSet.
         */
        private val booleanStateCache: OptionalValue<Boolean> = OptionalValue(false)

        /**
         * Assigned in onCreate from setupState. isSetupComplete dereferences it with !!.
         */
        private var setupManager: SetupManager? = null
        /**
         * Assigned from the Dagger component near the end of onCreate. The pyk accessors below use
         * !! and throw until then, and so does setIcebergUploadAllowed when enabling.
         */
        @JvmStatic
        var pykManager: LocalContactEnhancer? = null
            private set

        /**
         * Companion properties are static fields set when the class is initialized, so
         * elapsedMillis counts from then, not from onCreate. For example, a start of 1000 ms and a
         * current 4500 ms give 3500.
         */
        private var startTimeMillis = SystemClock.elapsedRealtime()

        // Default image display options
        @JvmField
        val displayOptions: DisplayImageOptions

        /**
         * Shared display options: reset the view before loading, no scaling, memory cache on and
         * disk cache off. The loader defaults set in onCreate do cache on disk.
         */
        init {
            val optionsBuilder = DisplayImageOptions.Builder()
            optionsBuilder.resetViewBeforeLoading(true)
            optionsBuilder.imageScaleType(ImageScaleType.NONE)
            optionsBuilder.cacheInMemory(true)
            optionsBuilder.cacheOnDisk(false)
            displayOptions = optionsBuilder.build()
        }

        @JvmStatic
        val elapsedMillis: Long
            get() = SystemClock.elapsedRealtime() - startTimeMillis

        @JvmStatic
        val isServiceConnected: Boolean
            get() = serviceConnected

        /**
         * onServiceConnected casts each of these three stores to DelegatingConnection. It plugs
         * eventObservable into the primary, cacheObservable into the secondary and dataObservable
         * into the tertiary.
         */
        @JvmStatic
        fun getPrimaryDataStore(): ServiceLayerConnection = getDataModel().repository.connection

        @JvmStatic
        fun getSecondaryDataStore(): ServiceLayerConnection = getUiModels().globalCache.connection

        @JvmStatic
        fun getTertiaryDataStore(): ServiceLayerConnection = getSessionModel().adRequester.connection

        @JvmStatic
        fun getAppModel(): BadgeCounts? = appModel

        @JvmStatic
        fun getEventTracker(): EventTracker? = eventTracker

        @JvmStatic
        fun getNotificationManager(): BbmNotificationManager? = notificationManager

        /**
         * Every component-backed getter needs both instance and appComponent, so none of them work
         * before onCreate has built the component and assigned instance.
         */
        @JvmStatic
        fun getSessionModel(): AdsModel = instance!!.appComponent.adsModel

        /**
         * The BbmdsModel comes from the component member named crashReporter.
         */
        @JvmStatic
        fun getDataModel(): BbmdsModel = instance!!.appComponent.crashReporter

        /**
         * Example: versionName 99.0.1 gives true and 2.5.0 gives false. An empty or null version
         * name also gives false.
         */
        @JvmStatic
        val isInternalBuild: Boolean
            get() {
                val versionName = instance!!.versionName
                return versionName != null && versionName.startsWith("99.")
            }

        @JvmStatic
        fun getUiModels(): GroupStore = instance!!.appComponent.groupStore

        /**
         * Reads through the OptionalValue, whose source is set only in onServiceConnected.
         */
        @JvmStatic
        fun getConnectionState(): ServiceLayer.BbidCredentials = connectionStateCache.get()

        @JvmStatic
        fun getServiceStatus(): ServiceLayer.ConnectionSnapshot = serviceStatusCache.get()

        @JvmStatic
        fun getSetupConfig(): PreferenceStore = instance!!.appComponent.preferenceStore

        /**
         * Follows the service layer's readyState once the service has connected.
         */
        @JvmStatic
        val isBooleanStateSet: Boolean
            get() = booleanStateCache.get()

        /**
         * Throws if read before onCreate has assigned pykManager.
         */
        @JvmStatic
        val pykRecords: Value<List<LocalContact>>
            get() = Alaskaki.pykManager!!.contacts

        @JvmStatic
        val isPykEnabled: Boolean
            get() = Alaskaki.pykManager!!.uploadSyncState.get()

        /**
         * Starts the manager's sync task. The same !! precondition applies as for the other pyk
         * accessors.
         */
        @JvmStatic
        fun refreshPyk() {
            Alaskaki.pykManager!!.syncTask.start()
        }

        /**
         * Retrieve the previous version code.
         *
         * @return previous version code, or 0 if none was stored.
         */
        private val previousVersionCode: Int
            get() {
                // Reads the value updateVersionCode stored under PREF_PREV_VERSION_CODE, and any
                // exception is logged and gives 0. isFirstInstall builds on this. It is also true
                // on the first launch after upgrading from an install that never recorded a code,
                // because 0 is then stored as the previous code.
                var version = 0
                try {
                    version = PreferenceManager.getDefaultSharedPreferences(instance).getInt(PREF_PREV_VERSION_CODE, 0)
                } catch (e: Exception) {
                    Logger.error(e, "getPreviousVersion() version code not returned")
                }

                return version
            }

        /**
         * @return true if no previous version code was recorded, false otherwise
         */
        @JvmStatic
        val isFirstInstall: Boolean
            get() = Alaskaki.previousVersionCode == 0

        /**
         * Stores whether iceberg uploads are allowed and starts an upload once they become allowed
         */
        @JvmStatic
        fun setIcebergUploadAllowed(enabled: Boolean) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(instance)
            // Acts only when the stored flag differs. Repeated calls with the same value neither
            // rewrite the preference nor start another upload.
            if (preferences.getBoolean("icerberg_upload_allowed", false) != enabled) {
                val editor = preferences.edit()
                editor.putBoolean("icerberg_upload_allowed", enabled)
                editor.apply()

                if (enabled) {
                    // Only a change to true triggers an upload. A null uploader means nothing is
                    // sent, but pykManager itself must already be set.
                    val uploader = pykManager!!.uploader
                    uploader?.upload()
                }
            }
        }

        @JvmStatic
        fun onServiceSettingsLoaded() {
            val settingsFlag = MonitorFlags.MonitorType.BBM_SERVICE_SETTINGS_MONITOR
            MonitorFlags.MonitorType.initialize()
            // Needs instance to be set. Observers of backgroundState see it switch to true here.
            instance!!.backgroundState.setValue(true)
            val tracker = eventTracker
            val mixpanelFlag = MonitorFlags.MonitorType.EVENT_TRACKER_MIXPANEL_USER_SETTING
            MonitorFlags.MonitorType.initialize()
            // eventTracker must be non-null here. onCreate also starts this monitor once, before
            // the settings load.
            tracker!!.identifyUserMonitor.start()
            val model = getDataModel()
            val identity = ClientIdentity.current()
            // Sends the current client identity to the core through the data model's request
            // channel.
            model.sendRequest(ApiClient.Requests.ClientIdentityUpdate(identity))
            // fetch(true) is the same forced refresh that onCreate uses on upgrades.
            RemoteConfig.getInstance().fetch(true)
        }

        /**
         * Returns null before onCreate runs and on the RIM path, where onCreate never sets
         * instance.
         */
        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getDefaultPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance)

        /**
         * Gets a trust manager built from the bundled CA certificates
         * for SSL pinning
         *
         * @return a configured trust manager factory
         */
        @JvmStatic
        fun createTrustManagerFactory(): TrustManagerFactory? {
            // Built once and reused. If any step throws, the field goes back to null and the next
            // call rebuilds from the asset.
            if (trustManagerFactory == null) {
                var certStream: InputStream? = null
                try {
                    // Load the bundled PEM certificates into a BKS key store
                    certStream = instance!!.assets.open("certs/ca.pem")
                    // An empty BKS key store is created with load(null, null) before any entries
                    // are added.
                    val keystore = KeyStore.getInstance("BKS")
                    keystore.load(null, null)

                    val certIterator = CertificateFactory.getInstance("X.509")
                            .generateCertificates(certStream)
                            .iterator()
                    // Each certificate in the PEM bundle gets a sequential alias. For example,
                    // three certificates become cert0, cert1 and cert2.
                    var index = 0
                    while (certIterator.hasNext()) {
                        (keystore as KeyStore).setCertificateEntry("cert" + index++,
                                certIterator.next() as X509Certificate)
                    }

                    // The factory is initialized from the key store filled above, so only those
                    // bundled certificates are used.
                    trustManagerFactory = TrustManagerFactory.getInstance("X509")
                    trustManagerFactory!!.init(keystore)
                } catch (e: Exception) {
                    Logger.error(e)
                    trustManagerFactory = null
                } finally {
                    // The asset stream is closed whether or not the build succeeded. A failure to
                    // close is only logged.
                    if (certStream != null) {
                        try {
                            certStream.close()
                        } catch (e: IOException) {
                            Logger.error(e)
                        }
                    }
                }
            }

            return trustManagerFactory
        }

        /**
         * Key under which updateVersionCode saves the code that was current before a version
         * change.
         */
        private const val PREF_PREV_VERSION_CODE = "previous_version_code"
    }

    /**
     * Computes the AuthState from the bound service, or UNKNOWN while no binder is held. It is
     * refreshed on connect and disconnect, and onCreate marks it eager.
     */
    private val bbmStateCache: ComputedValue<ServiceLayer.AuthState> =
            object : ComputedValue<ServiceLayer.AuthState>() {
                override fun compute(): ServiceLayer.AuthState {
                    return if (serviceBinder != null) {
                        BbmService.getServiceLayer(serviceBinder!!.service).authState
                    } else {
                        ServiceLayer.AuthState.UNKNOWN
                    }
                }
            }

    /**
     * The callbacks handed to bindService by bindServiceLayer.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            Logger.info("Alaska onServiceDisconnected component %s", name)
            // Drops the binder and recomputes, so settingsState reads UNKNOWN. The delegates and
            // caches keep their last sources.
            serviceBinder = null
            bbmStateCache.refresh()
        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Logger.info("Alaska onServiceConnected component %s", name)
            // Only the in-process LocalBinder is accepted. Any other binder type is logged as an
            // error and otherwise ignored.
            if (binder is BbmService.LocalBinder) {
                // Storing the binder first lets bbmStateCache.refresh and resumeServices below
                // reach the service.
                serviceBinder = binder

                (getTertiaryDataStore() as DelegatingConnection).setDelegate(com.google.common.base.Optional.of(binder.service.dataObservable))
                (getPrimaryDataStore() as DelegatingConnection).setDelegate(com.google.common.base.Optional.of(binder.service.eventObservable))
                (getSecondaryDataStore() as DelegatingConnection).setDelegate(com.google.common.base.Optional.of(binder.service.cacheObservable))

                // From here on, the three static caches follow the service's own values.
                connectionStateCache.setSource(com.google.common.base.Optional.of(binder.service.layerCache))
                serviceStatusCache.setSource(com.google.common.base.Optional.of(binder.service.statusCache))
                booleanStateCache.setSource(com.google.common.base.Optional.of(BbmService.getServiceLayer(binder.service).readyState))

                // Refresh AuthState.
                bbmStateCache.refresh()

                // This must come after the caches are wired, because resumeIfRequired reads
                // connectionStateCache, which has to point at layerCache already.
                resumeIfRequired()
                // Starts or stops Briroto depending on the current location permission.
                startBrirotoIfPermitted()
                // Set last, after the delegates and caches are wired.
                serviceConnected = true
            } else {
                Logger.error("Error - Different process trying to bind, service: " + binder.toString() + " to pid " + android.os.Process.myPid())
            }
        }
    }

    /**
     * markConversationPaneOpened writes its startedAt in wall-clock milliseconds.
     */
    @JvmField
    val conversationPaneTracker = ElapsedTimer("Opening conversation pane")
    /**
     * Weak, so holding it does not keep the referenced object alive. It starts out empty.
     */
    @JvmField
    var currentActivityRef = WeakReference<ContactSuggestionLoader>(null)

    /**
     * Registered with IDS in onCreate before IDS is initialized. It forwards each
     * certificate-related message and native exception to Crashlytics.
     */
    private val certErrorCallback = IDS.IDSCertRelatedExceptionCallback { message, nativeException ->
        Crashlytics.log(message)
        Crashlytics.logException(nativeException)
    }

    /**
     * The Universal Image Loader singleton, initialized once in onCreate with the configuration
     * built there.
     */
    private var imageLoader: ImageLoader? = null

    private var mainUiModel: AppLifecycleHandler? = null

    /**
     * Created on the first getExecutor call.
     */
    private var executor: ThreadExecutor? = null
    /**
     * Set on connect and cleared on disconnect. The methods below null-check it before reaching
     * the service.
     */
    @JvmField
    var serviceBinder: BbmService.LocalBinder? = null

    /**
     * Changed only through updateWebViewTimers, which logs each real change.
     */
    @JvmField
    var webViewTimersEnabled = false

    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
    var appModule: AlaskakiModule? = null
    var platformModule: TokenSource? = null

    /**
     * True while the Application is bound to the BbmService
     */
    private var serviceBound = false

    /**
     * Starts false and is set to true by onServiceSettingsLoaded.
     */
    @JvmField
    var backgroundState: ObservableValue<Boolean> = ObservableValue(false)
    /**
     * Set to true by SentinelLimitRunnable and back to false by clearIdentityInternal.
     */
    var sentinelLimitReached: ObservableValue<Boolean> = ObservableValue(false)

    /**
     * SentinelLimitRunnable clears this when it runs.
     */
    var pendingRunnable: Runnable? = null

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs it, which for
     * an Application is the main thread.
     */
    var mainHandler = Handler()

    /**
     * Set in onCreate from whether the wearable companion package is installed.
     */
    @JvmField
    var isWearAppInstalled = false

    /**
     * Decides isSetupComplete while the active setup screen is one of the notification splash
     * states.
     */
    @JvmField
    var notificationSplashShown = false

    /**
     * Runs at construction, before attachBaseContext. Because getApplicationContext is overridden
     * to return this, ctx never touches the base context that is not yet attached.
     */
    init {
        ctx = applicationContext
    }

    /**
     * Read from the component, so it is valid only after onCreate has built appComponent.
     */
    override val setupState: SetupManager
        get() = appComponent.setupController

    override val isConnected: Boolean
        get() = getDataModel().repository.connection.state == ConnectionState.FAILED || getUiModels().globalCache.connection.state == ConnectionState.FAILED

    override val isSetupComplete: Boolean
        get() {
            val isSetupComplete: Boolean
            // Throws if setupManager is unset. A null state falls into the incomplete branch
            // below.
            val step = setupManager!!.getActiveScreen().state

            when (step) {
                // On a notification splash screen, setup counts as complete once the splash has
                // been shown.
                SetupScreenState.STATE_NOTIFICATION_SPLASH, SetupScreenState.STATE_NOTIFICATION_SPLASH_XIAOMI ->
                    isSetupComplete = notificationSplashShown
                // Example: STATE_PENDING gives false, while any state not listed in either branch
                // gives true.
                SetupScreenState.STATE_MAIN_UI, SetupScreenState.STATE_PENDING, SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH, null ->
                    isSetupComplete = false
                else -> isSetupComplete = true
            }

            return isSetupComplete
        }

    /**
     * Returns the cached AuthState, which was UNKNOWN if no service was bound when it was last
     * computed.
     */
    override val settingsState: ServiceLayer.AuthState
        get() = bbmStateCache.get()

    /**
     * Runs each task on a new thread with no pool or queue, so tasks may run concurrently and in
     * any order.
     */
    private inner class ThreadExecutor : Executor {
        override fun execute(r: Runnable) {
            Thread(r).start()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Remote config is initialized before any fetch call later in this method.
        RemoteConfig.getInstance().initialize(this)
        // Called for its side effect; the returned database instance is discarded.
        com.jalsafen.plentycore.EventDatabase.getInstance(this)

        // With this flag true, disabled(!flag) passes false and the Crashlytics core stays
        // enabled.
        val crashReportingEnabled = true
        val crashlyticsKit = Crashlytics.Builder()
                .core(CrashlyticsCore.Builder()
                        .disabled(!crashReportingEnabled)
                        .build()
                ).build()

        // Fabric starts with both the Crashlytics and Answers kits, with debugging off.
        Fabric.with(Fabric.Builder(this).kits(crashlyticsKit, Answers()).debuggable(false).build())

        // Both modules are kept on the instance and also handed to the component builder.
        val newAppModule = AlaskakiModule(this)
        val tokenSource = TokenSource(this)
        appModule = newAppModule
        platformModule = tokenSource
        val componentBuilder = DaggerAppComponent.createBuilder()
        componentBuilder.dataModule = dagger.internal.Preconditions.checkNotNull(newAppModule)
        componentBuilder.appModule = dagger.internal.Preconditions.checkNotNull(tokenSource)
        if (componentBuilder.appModule == null) {
            throw IllegalStateException(TokenSource::class.java.canonicalName + " must be set")
        }
        // Slots that were not set explicitly get defaults: AssetsModule for the sticker module and
        // TrackersModule for the network module.
        if (componentBuilder.stickerModule == null) {
            componentBuilder.stickerModule = AssetsModule()
        }
        if (componentBuilder.dataModule == null) {
            throw IllegalStateException(AlaskakiModule::class.java.canonicalName + " must be set")
        }
        if (componentBuilder.networkModule == null) {
            componentBuilder.networkModule = TrackersModule()
        }
        // appComponent is usable from here on. Getters that go through instance still wait for the
        // assignment further below.
        appComponent = DaggerAppComponent(componentBuilder, 0.toByte())

        // Registering the callback before init means certificate errors raised during init can
        // reach Crashlytics too.
        IDS.setCertRelatedExceptionCallback(certErrorCallback)
        IDS.init_with_ecosystem(this, IDS.IDS_ECOSYSTEM_PRODUCTION)

        // Stays false until onServiceConnected runs.
        serviceConnected = false

        bbmStateCache.eager = true

        // On devices whose manufacturer is RIM, the process kills itself and nothing below runs,
        // including setting instance.
        if (Build.MANUFACTURER.equals("RIM", ignoreCase = true)) {
            android.os.Process.killProcess(android.os.Process.myPid())
        } else {
            Logger.reset()
            Logger.setDirectory(filesDir.absolutePath + "/logs")

            // The timestamp uses ISO-8601 style with a numeric offset. The US locale keeps the
            // digits unlocalized.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            Logger.info("BBM Version: %s, build: %s Date: %s", versionName, AppConfig.DEFAULT_CHANNEL, formatter.format(Date()))
            Logger.info("onCreate", Alaskaki::class.java)

            // Set instance field
            instance = this

            // register uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler())

            Logger.debug("BBM UI loading native libraries")

            NativeLibraryLoader.loadLibraries(this)
            Logger.debug("BBM UI done loading native libraries")
            Logger.debug("BBM UI Loading Settings")

            // The property is read only to create the preference store now; the value is
            // discarded.
            appComponent.preferenceStore

            Logger.debug("BBM UI done loading Settings")

            Logger.debug("BBM UI create application models")

            // The data model and group store are fetched once here and reused for the notification
            // sources below.
            val apiClient = appComponent.crashReporter
            val groupService = appComponent.groupStore
            appModel = BadgeCounts()

            Logger.debug("BBM UI done creating application models")

            // Device properties are refreshed on both the data model and the ads model, unless
            // UiUtils.isAlwaysDisabled returns true.
            if (!UiUtils.isAlwaysDisabled()) {
                Logger.debug("BBM UI calling ads refresh device properties")
                getDataModel().deviceProperties.refresh()
                getSessionModel().refreshDeviceProperties()
                Logger.debug("BBM UI done calling ads refresh device properties")
            }

            Logger.debug("BBM UI creating NotificationModels")

            // Chat and channel sources read the primary store and invites read the secondary
            // store, so they all see data once onServiceConnected sets the delegates.
            val chatListModel = MessageListManager(apiClient.repository.connection)
            val channelListModel = ChannelNotificationManager(apiClient.repository.connection)
            val inviteModel = GroupNotificationManager(groupService.globalCache.connection)

            Logger.debug("BBM UI done creating NotificationModels")

            // Only the chat list and invite sources are injected; the channel source is used as
            // constructed.
            appComponent.inject(chatListModel)
            appComponent.inject(inviteModel)

            Logger.debug("BBM UI starting NotificationManager")

            Alaskaki.notificationManager = BbmNotificationManager(this)
            Alaskaki.notificationManager!!.addSource(chatListModel)
            Alaskaki.notificationManager!!.addSource(channelListModel)
            Alaskaki.notificationManager!!.addSource(inviteModel)
            Logger.debug("BBM UI done starting NotificationManager")

            // The adapter tracker is configured with the component's builder before the
            // EventTracker is created.
            com.norvanor.adapters.trackers.EventTracker.configure(appComponent.trackerBuilder)
            Logger.debug("BBM UI starting EventTracker")
            val tracker = EventTracker(this)
            Alaskaki.eventTracker = tracker
            val lifecycleTracker = tracker.userTimer
            val application = lifecycleTracker.application
            val callbacks = lifecycleTracker.lifecycleCallbacks
            // This monitor is started here and again in onServiceSettingsLoaded.
            tracker.identifyUserMonitor.start()
            // The tracker's recall listener consumes events from the primary connection.
            getDataModel().repository.connection.addConsumer(tracker.recallResultListener)
            Logger.debug("BBM UI done starting EventTracker")

            Logger.debug("BBM UI starting BBMTracker")
            apiClient.repository.connection.addConsumer(appComponent.consumerListener)
            Logger.debug("BBM UI done starting BBMTracker")

            // Counts app starts in preferences on every onCreate that gets this far.
            Alaskaki.eventTracker!!.incrementPreference(this, "mixpanel_number_of_app_starts")
            // Must run before the upgrade branch below, which uses its result. It also writes the
            // preferences that previousVersionCode reads.
            val versionChanged = updateVersionCode()

            Logger.debug("BBM UI start service layer")
            Logger.info("Alaska maybe startServiceLayer, LOAD_SHUNT %s, IsBound %s", false, serviceBound)
            // The service is started and then bound, so it keeps running even when unbound.
            // bindServiceLayer also guards against a second bind.
            if (!serviceBound) {
                val serviceLayerIntent = Intent(applicationContext, BbmService::class.java)
                serviceLayerIntent.putExtra("com.norvanor.BBMService.mock_service", mockService)
                startService(serviceLayerIntent)
                bindServiceLayer()
                Logger.debug("BBM UI done calling start service layer")
            }

            // Initialize imageloader globals
            val optionsBuilder = DisplayImageOptions.Builder()
            optionsBuilder.cacheInMemory(true)
            optionsBuilder.cacheOnDisk(true)
            val imageOptions = optionsBuilder.build()

            val configBuilder = ImageLoaderConfiguration.Builder(this)
            // 5242880 is 5 × 1024 × 1024. Because a memory cache is set here, the fallback that
            // sizes from maxMemory() / 8 is not reached.
            configBuilder.memoryCache(LruMemoryCache(5242880))
            // The loader's default options cache in both memory and on disk, unlike the companion
            // displayOptions.
            configBuilder.defaultDisplayImageOptions(imageOptions)

            try {
                // The same cache directory also holds the HTTP response cache installed below.
                val cacheDir = cacheDir
                Logger.verbose("imagecache directory: %s", cacheDir)
                // If creating the disk cache throws, the configuration builds its default one.
                configBuilder.diskCache(LruDiskCache(cacheDir, HashCodeFileNameGenerator(), 0L))
            } catch (e: IOException) {
                Logger.error(e, "Unable to instantiate imageloader diskCache")
            }

            // init takes this configuration once. After that the singleton is shared through
            // ImageLoader.getInstance.
            imageLoader = ImageLoader.getInstance()
            imageLoader!!.init(configBuilder.build())

            try {
                val httpCache = File(cacheDir, "HttpResponseCache")
                // Installs a response cache of 10 × 1024 × 1024 = 10485760 bytes for URL
                // connections. A failure is only logged.
                HttpResponseCache.install(httpCache, (10 * 1024 * 1024).toLong())
            } catch (e: IOException) {
                Logger.error(e)
            }

            Logger.debug("BBM UI starting SetupManager")
            // setupState reads the component, so this is the same manager that isSetupComplete
            // later uses.
            val setupManager = setupState
            Alaskaki.setupManager = setupManager
            val restoreFlag = MonitorFlags.MonitorType.SETUP_MANAGER_RESTORE_MONITOR
            MonitorFlags.MonitorType.initialize()
            // All setup monitors start here, before the upgrade check below.
            setupManager.restoreMonitor.start()
            val bbidFlag = MonitorFlags.MonitorType.SETUP_MANAGER_BBID_MONITOR
            MonitorFlags.MonitorType.initialize()
            setupManager.bbidMonitor.start()
            val stateTracker = setupManager.stateTracker
            // The state tracker is reset and marked as started before its monitor starts.
            stateTracker.reset()
            stateTracker.started = true
            stateTracker.monitor.start()
            setupManager.activeScreenMonitor.start()
            setupManager.whatsNewMarker.markerUpdater.start()
            setupManager.globalBbidStateMonitor.start()
            setupManager.upinStateMonitor.start()
            setupManager.globalSetupStateMonitor.start()
            setupManager.upgradeNotificationMonitor.start()
            Logger.debug("BBM UI done starting SetupManager")

            try {
                // getPackageInfo throws NameNotFoundException when the package is missing, which
                // sets the flag false. Any other exception is only logged and leaves the flag
                // unchanged.
                packageManager.getPackageInfo("com.google.android.wearable.app", 0)
                isWearAppInstalled = true
                Logger.info("Mixpanel wear app is  installed")
            } catch (e: PackageManager.NameNotFoundException) {
                isWearAppInstalled = false
                Logger.info("Mixpanel wear app is not installed")
            } catch (e: Exception) {
                Logger.error(e)
            }

            // True after an upgrade from a recorded version or when the stored code is 1. False on
            // a fresh install or when the version is unchanged.
            if (versionChanged) {
                // On upgrade, start watching the upgrade condition after 10 minutes.
                Handler().postDelayed({
                    ConditionalMonitor.startWatching(
                        TransferCleanupCondition(this@Alaskaki))
                }, 10 * 60 * 1000L)

                // On upgrade, both image caches are emptied and raw_files_already_copied is reset
                // to false.
                val universalImageLoader = ImageLoader.getInstance()
                universalImageLoader.clearDiskCache()
                universalImageLoader.clearMemoryCache()
                PreferenceManager.getDefaultSharedPreferences(instance)
                    .edit().putBoolean("raw_files_already_copied", false).apply()

                Logger.info("Alaska in a upgrade case, force refresh the firebase remote configs ")
                RemoteConfig.getInstance().fetch(true)
            } else {
                Logger.info("Alaska not in upgrade case, refresh the firebase remote configs without forcing server sync")
                RemoteConfig.getInstance().fetch(false)
            }

            mainUiModel = AppLifecycleHandler()
            val lifecycleHandler = mainUiModel

            Logger.debug("BBM UI onCreate done")

            // Assigned this late, so pyk accessors called during earlier steps of onCreate would
            // throw.
            pykManager = appComponent.localContactEnhancer
            // stopServices stops the lifecycle controller that is started here.
            appComponent.lifecycleController().start()
            val timeInAppTracker = instance!!.appComponent.timeInAppTracker
            val lifecycleObserver = timeInAppTracker.ActivityLifecycleObserver()

            // Report otherwise undeliverable Rx errors to Crashlytics
            val errorConsumer = object : io.reactivex.functions.Consumer<Throwable> {
                // Every Throwable that reaches the global handler is logged to Crashlytics and not
                // rethrown.
                override fun accept(t: Throwable) {
                    Crashlytics.logException(t)
                }
            }
            // This throws once the plugins are locked down, so it must run before that point;
            // otherwise onCreate fails at its last step.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errorConsumer)
        }
    }

    /**
     * Clears only Glide's memory cache. The other image caches are handled in onTrimMemory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Logger.info("onLowMemory", Alaskaki::class.java)
        com.bumptech.glide.Glide.get(applicationContext).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger.info("onTrimMemory", Alaskaki::class.java)
        // levelName is used only for the log line below. Any level not listed logs as unknown.
        val levelName: String
        when (level) {
            TRIM_MEMORY_BACKGROUND -> levelName = "TRIM_MEMORY_BACKGROUND"
            TRIM_MEMORY_COMPLETE -> levelName = "TRIM_MEMORY_COMPLETE"
            TRIM_MEMORY_MODERATE -> levelName = "TRIM_MEMORY_MODERATE"
            TRIM_MEMORY_RUNNING_CRITICAL -> levelName = "TRIM_MEMORY_RUNNING_CRITICAL"
            TRIM_MEMORY_RUNNING_LOW -> levelName = "TRIM_MEMORY_RUNNING_LOW"
            TRIM_MEMORY_RUNNING_MODERATE -> levelName = "TRIM_MEMORY_RUNNING_MODERATE"
            TRIM_MEMORY_UI_HIDDEN -> levelName = "TRIM_MEMORY_UI_HIDDEN"
            else -> levelName = "unknown"
        }

        Logger.info("Trim Memory level %d %s", level, levelName)

        // Only at TRIM_MEMORY_UI_HIDDEN is the process state changed and the daily event sent, and
        // the event only when a tracker exists.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // User is not looking at the UI
            Platform.setProcessState(0)
            if (Alaskaki.eventTracker != null) {
                Alaskaki.eventTracker!!.sendDailyEvent(this)
            }
        }

        // TRIM_MEMORY_RUNNING_LOW is 10. So this covers RUNNING_LOW, RUNNING_CRITICAL (15),
        // UI_HIDDEN (20) and the background levels, but not RUNNING_MODERATE (5).
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            val inlineImageData = InlineImageManager.getInstance(applicationContext)
            inlineImageData.drawableCache.invalidateAll()
            // conversationCache may return null, in which case the trim is skipped.
            appComponent.conversationCache()?.trim()
        }
        // Every trim level releases UiUtils memory, trims Glide by level and empties the Universal
        // Image Loader memory cache.
        UiUtils.releaseMemory()
        com.bumptech.glide.Glide.get(applicationContext).trimMemory(level)
        ImageLoader.getInstance().clearMemoryCache()

        // appModel is non-null only after onCreate has set instance, so getDataModel is reachable
        // here.
        if (Alaskaki.appModel != null) {
            val cache = getDataModel().avatarLoader
            cache.diskCache.invalidateAll()
            cache.recentRequests.clear()
        }
    }

    /**
     * Builds a per-screen UiInjector on top of appComponent, so it must be called after onCreate.
     */
    fun createMainComponent(screen: BaliWatchedActivity): UiInjector {
        val builder = DaggerUiInjector.builder()
        builder.appDependencies = dagger.internal.Preconditions.checkNotNull(appComponent)
        builder.appModule = dagger.internal.Preconditions.checkNotNull(AppModule(screen))
        builder.channelModule = dagger.internal.Preconditions.checkNotNull(UiModule())
        builder.networkModule = dagger.internal.Preconditions.checkNotNull(NetworkModule())
        if (builder.appModule == null) {
            throw IllegalStateException(AppModule::class.java.canonicalName + " must be set")
        }
        if (builder.channelModule == null) {
            builder.channelModule = UiModule()
        }
        if (builder.networkModule == null) {
            builder.networkModule = NetworkModule()
        }
        if (builder.appDependencies == null) {
            throw IllegalStateException(AppComponent::class.java.canonicalName + " must be set")
        }
        return DaggerUiInjector(builder, 0.toByte())
    }

    fun getComponent(): AppComponent {
        return appComponent
    }

    /**
     * Resumes only when the cached credentials report an error; otherwise it does nothing.
     */
    fun resumeIfRequired() {
        if (getConnectionState().hasError) {
            resumeServices()
        }
    }

    fun resumeServices() {
        // Cleared before the refreshes, so watchers woken by them are no longer in shutdown mode.
        isShuttingDown = false
        if (serviceBinder != null) {
            BbmService.getServiceLayer(serviceBinder!!.service).refresh()
        }
        getDataModel().refreshVisible()
    }

    /**
     * Stop BBMs from running.
     */
    fun stopServices() {
        // Set before teardown so that watchers firing during it see the flag.
        isShuttingDown = true
        if (this.serviceBinder != null) {
            // Only reached while bound. resumeServices later clears the flag and calls refresh()
            // on the same service layer.
            BbmService.getServiceLayer(serviceBinder!!.service).initialize()
        }
        // Stops the lifecycle controller that onCreate started.
        appComponent.lifecycleController().stop()
    }

    /**
     * Forgets the previous account's identity: the tracker's user id and the finished PYK wait.
     */
    fun clearIdentityInternal() {
        // Does nothing to the tracker when none exists. Resetting the flag lets a later
        // SentinelLimitRunnable set it again.
        eventTracker?.distinctId = null
        sentinelLimitReached.setValue(false)
    }

    /**
     * Wires the group calendars once the calendar permission is granted; the service's calendar
     * provider skips this while the permission is missing or when it is already wired.
     */
    fun initializeGroupCalendar() {
        // Any null link in the chain means nothing is called.
        serviceBinder?.service?.accountProvider?.initialize()
    }

    /**
     * Does nothing while unbound or when the service has no keep-alive.
     */
    fun resetServiceKeepAlive() {
        val binder = serviceBinder
        if (binder != null) {
            val keepAlive = binder.service.keepAlive
            if (keepAlive != null) {
                keepAlive.reset()
            }
        }
    }

    /**
     * Returns null while unbound or before the service object is available.
     */
    fun getContactsSyncManager(): ContactsSyncManager? {
        val binder = serviceBinder
        if (binder != null) {
            val service = binder.service
            if (service != null) {
                return service.contactsManager
            }
        }
        return null
    }

    /**
     * Marks the time when the conversation pane actually opened
     */
    fun markConversationPaneOpened() {
        // Uses wall-clock time, unlike elapsedMillis, which uses the elapsed-realtime clock.
        conversationPaneTracker.startedAt = System.currentTimeMillis()
    }

    fun updateWebViewTimers(enabled: Boolean) {
        // Only a real change is stored and logged. Calls with the current value do nothing.
        if (enabled != webViewTimersEnabled) {
            Logger.info("Alaska: WebViewTimers currentValue=" + webViewTimersEnabled + " newValue=" + enabled)
            webViewTimersEnabled = enabled
        }
    }

    /**
     * Returning this makes the application context this object itself. The instance initializer
     * relies on that during construction.
     */
    override fun getApplicationContext(): Context {
        return this
    }

    fun getExecutor(): Executor {
        // Created on the first call and reused afterwards.
        if (executor == null) {
            executor = ThreadExecutor()
        }
        return executor as Executor
    }

    /**
     * Get the current VersionName.
     *
     * @return The current VersionName as specified in manifest, or an empty string if it can't be found.
     */
    val versionName: String?
        get() {
            // Returns an empty string when the package lookup throws. The type is nullable because
            // PackageInfo.versionName may be null.
            var versionName: String?
            try {
                versionName = packageInfo.versionName
            } catch (e: Exception) {
                Logger.error(e, "getVersionName() version name not returned")
                versionName = ""
            }
            return versionName
        }

    /**
     * Get the package info
     */
    private val packageInfo: PackageInfo
        get() = packageManager.getPackageInfo(packageName, 0)

    /**
     * Records a version code change in the preferences.
     *
     * @return true on an upgrade from an earlier version, or when the stored version code is 1
     */
    private fun updateVersionCode(): Boolean {
        val updated: Boolean
        val sp = PreferenceManager.getDefaultSharedPreferences(instance)
        // The code recorded on the last launch, or 0 if none was ever written.
        val previousVersionCode = sp.getInt("current_version_code", 0)
        val installingVersionCode: Int

        try {
            installingVersionCode = packageInfo.versionCode
        } catch (e: Exception) {
            Logger.error(e, "Failed to retrieve installingVersionCode, aborting updateVersionCode")
            // On failure no preference is written and the launch counts as not upgraded.
            return false
        }

        // Examples: stored 0 and installing 120 record 0 as previous and return false. Stored 110
        // and installing 120 record 110 and return true. Stored 120 and installing 120 write
        // nothing and return false.
        if (previousVersionCode != installingVersionCode) {
            Logger.info("Detected a version code change")
            // apply() writes asynchronously, but later reads through the same SharedPreferences
            // see the new values at once.
            sp.edit().putInt(Alaskaki.PREF_PREV_VERSION_CODE, previousVersionCode).apply()
            sp.edit().putInt("current_version_code", installingVersionCode).apply()
            sp.edit().putBoolean("need_to_wipe_cfg", true).apply()
            updated = previousVersionCode != 0
        } else {
            updated = previousVersionCode == 1
        }

        return updated
    }

    /**
     * MultiDex.install runs right after the base context is attached, before onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun bindServiceLayer() {
        // serviceBound holds the result of the last bindService call.
        if (serviceBound) {
            Logger.debug("bindServiceLayer, already bound, ignore")
            return
        }

        val serviceLayerBindIntent = Intent(applicationContext, BbmService::class.java)
        serviceLayerBindIntent.putExtra("com.norvanor.BBMService.mock_service", mockService)
        // Flag 0 means no BIND_AUTO_CREATE, so the connection arrives only once the service has
        // been started, as onCreate does with startService.
        serviceBound = bindService(serviceLayerBindIntent, serviceConnection, 0)

        // A false result leaves serviceBound false, so a later ensureStarted call tries again.
        if (!serviceBound) {
            Logger.debug("bindServiceLayer, failed to bind to service")
        }
    }

    fun startBrirotoIfPermitted() {
        // A revoked permission stops all three Briroto parts and clears the reference, so a later
        // grant can start it again.
        if (!PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("BBM UI cannot start Briroto. Permission denied")
            // user may have just denied permission, if so it's required to stop Briroto
            if (BrirotoManager.getInstance().briroto != null) {
                val manager = BrirotoManager.getInstance()
                if (manager.briroto != null) {
                    manager.briroto.stop()
                    manager.locationObserver.stop()
                    manager.statusObserver.stop()
                    manager.briroto = null
                }
            }
        } else {
            // Briroto is started only when it is not already running.
            if (BrirotoManager.getInstance().briroto == null) {
                Logger.debug("BBM UI starting Briroto")
                BrirotoManager.getInstance().start(this)
                Logger.debug("BBM UI done starting Briroto")
            }
        }
    }

}
