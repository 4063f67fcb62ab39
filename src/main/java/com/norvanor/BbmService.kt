/*
 * Runs as an Android Service that holds one swappable ServiceLayer and starts the monitors that
 * react to setup, settings, push token, network test and desktop token state. onCreate injects the
 * dependencies, starts the monitors and calls handleStartIntent(null), which picks the layer once
 * through setServiceLayer. setServiceLayer stops the old layer, points the three
 * DelegatingConnection fields at the new one and refreshes layerCache. Whether the cached
 * credentials report tokenKnown then decides whether the daily MixPanelUpdates alarm and the 15
 * minute health check alarm are set, and which restart mode onStartCommand returns. The
 * healthCheckScheduled and mixpanelScheduled flags keep each alarm from being set twice, and
 * onDestroy undoes what onCreate registered.
 */
package com.norvanor

import android.accounts.Account
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import com.bbm.ap.Platform
import com.norvanor.account.AccountCallback
import com.norvanor.account.AccountHelper
import com.norvanor.async.ComputedValue
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.ObservableMonitor
import com.norvanor.chat.BbmdsModel
import com.norvanor.contacts.ContactsSyncManager
import com.norvanor.desktop.BBMDesktopSocketListener
import com.norvanor.desktop.DesktopSocketContext
import com.norvanor.desktop.DesktopState
import com.norvanor.diagnostics.EventTracker
import com.norvanor.diagnostics.NetworkTestStartCondition
import com.norvanor.diagnostics.NetworkTestManager
import com.norvanor.gcm.GcmTokens
import com.norvanor.group.GroupStore
import com.norvanor.log.Logger
import com.norvanor.monitor.MonitorFlags
import com.norvanor.nativeservice.DefaultServiceLayer
import com.norvanor.nativeservice.DelegatingConnection
import com.norvanor.nativeservice.MockServiceLayer
import com.norvanor.nativeservice.NativeServiceLayer
import com.norvanor.nativeservice.ServiceLayer
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials
import com.norvanor.nativeservice.ServiceLayer.AuthState
import com.norvanor.nativeservice.ServiceLayer.ConnectionSnapshot
import com.norvanor.nativeservice.ShuntServiceLayer
import com.norvanor.nowplaying.MusicTrackMonitor
import com.norvanor.providers.GroupsCalendarProvider
import com.norvanor.receiver.BootCompletedReceiver
import com.norvanor.receiver.ConnectivityChangeReceiver
import com.norvanor.receiver.LocationTimeZoneChangedReceiver
import com.norvanor.receiver.MixPanelUpdates
import com.norvanor.receiver.NetworkChangeMonitor
import com.norvanor.receiver.ReceiverDisabler
import com.norvanor.ui.activities.ServerPortConfig
import com.norvanor.ui.notifications.BbmNotificationManager
import com.norvanor.ui.widget.WidgetMonitor
import com.norvanor.ui.widget.UpdateTask
import com.norvanor.util.LogcatWriter
import com.norvanor.util.PackageUtil
import com.norvanor.util.ProblemReport
import com.norvanor.util.StringUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.media.PlentyEventHandler
import com.norvanor.util.message.MediaMessageHandler
import com.norvanor.util.message.VideoMessageHandler
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FileDescriptor
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Long-running service that hosts the service layer and manages the lifecycle of the app's monitors.
 */
class BbmService : Service(), AccountCallback {
    /**
     * Filled by injectBbmService in onCreate; being lateinit, any read before that throws
     * UninitializedPropertyAccessException. Its globalCache connection receives receiverListener
     * and pushListener as consumers.
     */
    @Inject
    internal lateinit var serviceComponent: GroupStore
    /**
     * Its repository connection receives networkListener and pushListener;
     * updateForegroundNotification declares a local val with the same name that shadows this field
     * there.
     */
    @Inject
    internal lateinit var appSettings: BbmdsModel
    @Inject
    internal lateinit var receiverListener: VideoMessageHandler
    @Inject
    internal lateinit var networkListener: MediaMessageHandler
    /**
     * Added as a consumer to both connections in onCreate, so onDestroy must remove it from both.
     */
    @Inject
    internal lateinit var pushListener: PlentyEventHandler
    /**
     * Null until onCreate builds it and again after onDestroy, which is why every use goes through
     * a null check or a safe call.
     */
    internal var mixpanelTracker: MusicTrackMonitor? = null
    /**
     * Nullable injected field; networkTestMonitor does nothing while it is null.
     */
    @Inject
    @JvmField
    internal var networkTestManager: NetworkTestManager? = null
    /** We track the currently set locale to allow updates as needed.  */
    private var currentLocale: String? = null
    /** The socket context for the desktop server  */
    private lateinit var desktopSession: DesktopSocketContext

    /** Reference to the groups calendar account provider.  */
    internal var accountProvider: GroupsCalendarProvider? = null
    /** Manager for home screen widgets  */
    private var widgetManager: WidgetMonitor? = null
    /**
     * Held only in memory, so it starts false in a new process. While it is true,
     * scheduleHealthCheck sets no alarm, so callers must clear it before they reschedule.
     */
    private var healthCheckScheduled = false
    /**
     * Set by scheduleMixpanelUpdates and cleared by settingsMonitor when it cancels the alarm, so
     * a later complete credential state can schedule the alarm again.
     */
    internal var mixpanelScheduled = false

    /** Binder implementation so that Activities can bind.  */
    private val binder: IBinder = LocalBinder()
    /** The service layer currently in use  */
    private var serviceLayer: ServiceLayer = DefaultServiceLayer()
    /** Entry point for the ContactsProvider  */
    internal val contactsManager = ContactsSyncManager(this)
    /** Refreshes receivers, the foreground notification and the tracker schedules on a change to settings  */
    private val settingsMonitor = object : ObservableMonitor() {
        // Does nothing unless backgroundState is true and BbmdsModel allows it. Beyond that,
        // complete credentials in layerCache decide between scheduling both upload alarms and
        // cancelling them.
        override fun evaluate() {
            Logger.info("BBMService mSettingsMonitor run")
            registerReceivers()
            updateForegroundNotification()

            // check if sending to Mixpanel
            if (Alaskaki.getInstance()!!.backgroundState.get()) {
                Alaskaki.getDataModel()
                if (BbmdsModel.isUpinAllowed()) {
                    MonitorFlags.MonitorType.initialize()
                    // The else branch must build the same PendingIntent as
                    // scheduleMixpanelUpdates, with request code 0, the MixPanelUpdates component
                    // and no action, or cancel would not match the alarm that was set.
                    if (layerCache.get().isComplete()) {
                        scheduleMixpanelUpdates()
                        val tracker = Alaskaki.getInstance()!!.appComponent.eventTracker
                        val trackerAlarmManager = tracker.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val triggerAt: Long
                        // upload right away when a full interval has passed, otherwise wait for the rest of it
                        if (tracker.settings.isEnabled() && System.currentTimeMillis() - tracker.lastSendTime >= tracker.sessionTimeoutMillis) {
                            // The interval has already passed and tracking is enabled, so the
                            // update is sent now and the first alarm is one full interval away.
                            tracker.onPlentyUpdate()
                            triggerAt = SystemClock.elapsedRealtime() + tracker.sessionTimeoutMillis
                        } else {
                            // lastSendTime is a wall-clock value and the alarm uses elapsed
                            // realtime, so only the difference is carried over. With a 3,600,000
                            // ms interval and a last send 1,000,000 ms ago, triggerAt is
                            // elapsedRealtime + 3,600,000 − 1,000,000, which is 2,600,000 ms from
                            // now.
                            triggerAt = SystemClock.elapsedRealtime() + tracker.sessionTimeoutMillis + (tracker.lastSendTime - System.currentTimeMillis())
                        }
                        // ELAPSED_REALTIME without WAKEUP does not wake the device. The alarm
                        // repeats inexactly every sessionTimeoutMillis after the first trigger.
                        trackerAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAt, tracker.sessionTimeoutMillis, tracker.createUpdateIntent())
                        mixpanelTracker?.register()
                    } else {
                        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val alarmIntent = PendingIntent.getBroadcast(this@BbmService, 0, Intent(this@BbmService, MixPanelUpdates::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
                        alarmManager.cancel(alarmIntent)
                        Logger.info("MixPanel updates cancelled")
                        // Cleared so that scheduleMixpanelUpdates is not skipped when the
                        // credentials become complete again.
                        mixpanelScheduled = false
                        val tracker = Alaskaki.getInstance()!!.appComponent.eventTracker
                        (tracker.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(tracker.createUpdateIntent())
                        mixpanelTracker?.unregister()
                    }
                }
            }
        }
    }
    /** This monitor listens to changes in the appModel.setupState and broadcasts each new state.  */
    private val stateMonitor = object : ObservableMonitor() {
        // Starts null, so the first non-empty state always triggers a notification. Later
        // evaluations notify only when the state text actually differs.
        private var lastSetupState: String? = null
        override fun evaluate() {
            Logger.debug("mStateBroadcastMonitor.run: start mLastSetupState=" + lastSetupState)
            if (Alaskaki.getAppModel() != null) {
                // Returns early when the data model is not there yet, which leaves lastSetupState
                // unchanged.
                val appModel = Alaskaki.getDataModel() ?: return
                val setupState = appModel.getGlobal("setupState").value.optString("state")
                Logger.debug("mStateBroadcastMonitor.run: start setupState=" + setupState + " mLastSetupState=" + lastSetupState)
                // An empty state string is ignored, so a missing "state" field never overwrites
                // the last known state.
                if (!TextUtils.isEmpty(setupState) && setupState != lastSetupState) {
                    lastSetupState = setupState
                    // Observers of this content URI are told to query again. No data is sent with
                    // the notification.
                    contentResolver.notifyChange(Uri.parse("content://com.bbm/SetupState"), null)
                    if ("Success" == lastSetupState) Alaskaki.getNotificationManager()!!.clearBbmSetup()
                }
            }
        }
    }
    /**
     * isSatisfied returns false until the setupState global reads "Success". After that it makes
     * sure the calendar account exists, calls contactsManager.init() and returns true.
     */
    private val setupCompleteTask = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            // create the calendar account and start the contacts manager once setup is done
            if (Alaskaki.getDataModel().getGlobal("setupState").value.optString("state") == "Success") {
                Logger.info("BBM has completed setup, create groups calendar provider")
                val accountName = this@BbmService.getString(R.string.bbm_account_groups_calendar_user_name)
                val accountHelper = AccountHelper(this@BbmService.applicationContext)
                // Matches on account type and on the exact localized name; firstOrNull gives null
                // when no account has that name.
                val existing = accountHelper.accountManager.getAccountsByType("com.norvanor.account").firstOrNull { it.name == accountName }
                if (existing == null) {
                    // remove the old calendar account if there is one
                    Logger.debug("Using account manager " + accountHelper.accountManager)
                    // An account with the fixed name "BBM Groups" is deleted before the account
                    // with the resource name is added, so only one of the two remains.
                    if (accountHelper.hasAccount("BBM Groups")) {
                        Logger.debug("deleting old account with type=com.norvanor.account and name=$accountName")
                        val oldCalendarAccount = Account("BBM Groups", "com.norvanor.account")
                        Logger.debug("about to remove for account=$oldCalendarAccount")
                        // removeAccountExplicitly needs API 22. Older devices use removeAccount
                        // with no callback and no handler, which completes asynchronously.
                        if (UiUtils.isLollipopMr1OrLater()) {
                            accountHelper.accountManager.removeAccountExplicitly(oldCalendarAccount)
                            Logger.debug("removeAccount: just called removeAccountExplicitly for account=$oldCalendarAccount")
                        } else {
                            accountHelper.accountManager.removeAccount(oldCalendarAccount, null, null)
                            Logger.debug("removeAccount: just called removeAccount for account=$oldCalendarAccount")
                        }
                    }
                    // Create new account record
                    if (!accountHelper.hasAccount(accountName)) {
                        val account = Account(accountName, "com.norvanor.account")
                        try {
                            // addAccountExplicitly returns false when the account cannot be added.
                            // In that case neither callback runs and accountProvider stays null,
                            // while a thrown exception is passed to onError.
                            if (accountHelper.accountManager.addAccountExplicitly(account, null, null)) {
                                // call back the success
                                this@BbmService.onSuccess(account)
                            }
                        } catch (e: Exception) {
                            // in case of trouble, report the error
                            this@BbmService.onError(account, e)
                        }

                    }
                } else {
                    // The account already exists, so the provider is built on it directly and no
                    // add is attempted.
                    accountProvider = GroupsCalendarProvider(contentResolver, existing)
                }
                // Runs on every path once setup has succeeded, even if adding the account failed.
                contactsManager.init()
                return true
            }
            return false
        }
    }

    /**
     * Started only when Play services are available; onDestroy stops it either way.
     */
    private val gcmTokenMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            val tk = GcmTokens.getBbmToken(this@BbmService).token
            // If there is no token, skip reporting it.
            if (!StringUtils.isEmpty(tk)) {
                Logger.info("Sending GCM Registration token to platform")
                Platform.setPushToken(tk)
            }
        }
    }

    private val networkTestMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            // Records the latest service state as a string with a UTC timestamp, then starts
            // watching a new NetworkTestStartCondition on each evaluation.
            val serviceStatus = Alaskaki.getServiceStatus()

            if (networkTestManager != null) {
                networkTestManager!!.pfLatestState = serviceStatus.state.toString()
                val udm = networkTestManager!!
                val utc = TimeZone.getTimeZone("UTC")
                // The pattern yields an ISO 8601 style time with a literal Z. The UTC zone on the
                // next lines is what makes that Z accurate.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                sdf.timeZone = utc
                udm.pfLatestStateTime = sdf.format(Date())
                Logger.info("NetworkTestManager: Checking if a network test should be run")
                val networkTestCondition = NetworkTestStartCondition(networkTestManager!!)
                // A fresh condition object is created every time the service status changes, and
                // each one is watched on its own.
                ConditionalMonitor.startWatching(networkTestCondition)
            }
        }
    }

    /**
     * Started only when BuildChannel.BETA.value equals "prod". The token is saved on every
     * evaluation, but a socket is opened only once, because isStarted is checked first.
     */
    private val desktopTokenMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            val token = DesktopState.token
            if (!token.isEmpty()) {

                Log.i("BBMD", "MainActivity#desktopTokenMonitor !token.isEmpty()")
                DesktopState.saveToken(token)
                if (!DesktopState.isStarted) {
                    Log.i("BBMD", "MainActivity#desktopTokenMonitor !desktopStarted")
                    // Marked started before the socket is opened, so another evaluation cannot
                    // open a second socket.
                    DesktopState.markStarted()

                    // open the desktop web socket
                    val desktop = desktopSession
                    val http = OkHttpClient()
                    val request = Request.Builder().url("wss://ws-web.example:443").build()
                    // desktop.serviceLayer is the layer handed to DesktopSocketContext in
                    // onCreate, after handleStartIntent(null) had already chosen it.
                    val listener = BBMDesktopSocketListener(token, desktop.serviceLayer)
                    // newWebSocket returns at once and connects asynchronously. The listener
                    // receives the connection events and the token.
                    desktop.webSocket = http.newWebSocket(request, listener)
                    // Standard ExecutorService shutdown semantics apply: work already submitted
                    // continues, but this client's dispatcher accepts no new calls.
                    http.dispatcher().executorService().shutdown()
                    Log.i("BBMD", "BBMService#startBBMDesktop http.dispatcher")
                }
            }
        }
    }

    /**
     * When DesktopState reports stopped, sends a sessions#destroy message over the open socket and
     * clears the stored token and state.
     */
    private val desktopStopMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            if (DesktopState.isStopped) {
                Log.i("BBMD", "MainActivity#stopBBMDesktopMonitor stop")

                // tell the desktop to end the session
                val message = JSONObject()
                try {
                    message.put("route", "sessions#destroy")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Requires a socket already opened by desktopTokenMonitor; the non-null assertion
                // throws when webSocket is null.
                desktopSession.webSocket!!.send(message.toString())
                Log.i("BBMD", "BBMDesktopSocketListener#stopDesktop ws.send: " + message.toString())

                val preferences = DesktopState
                preferences.saveToken("")

                preferences.reset()
                preferences.saveToken("")
            }
        }
    }

    /**
     * Only a change of ISO3 language, for example from eng to fra, rebuilds the notification.
     * Other configuration changes, such as rotation, leave it alone.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        if (!TextUtils.equals(currentLocale, UiUtils.getIso3LanguageSafe(configuration.locale))) {
            currentLocale = UiUtils.getIso3LanguageSafe(configuration.locale)
            updateForegroundNotification()
        }
    }

    /**
     * Called for dumpsys. It writes device facts, then on API 21 or later with log dumping
     * supported it appends the log files. appendLogFiles returns the writer that the closing line
     * must use.
     */
    override fun dump(descriptor: FileDescriptor, writer: PrintWriter, ss: Array<String>) {
        Log.w("com.brarovia.bbm.ui", "BbmService.dump: ${Build.MANUFACTURER}, ${Build.MODEL}, ${Build.BRAND}, ${Build.VERSION.SDK_INT}")
        writer.println("BbmService.dump: ${Build.MANUFACTURER}, ${Build.MODEL}, ${Build.BRAND}, ${Build.VERSION.SDK_INT}")
        // Dump log files where supported.
        var writerToUse: PrintWriter = writer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UiUtils.isLogDumpSupported()) {
            writerToUse = ProblemReport.appendLogFiles(applicationContext, writerToUse)
        }
        writerToUse.println("BbmService.dump: done")
    }

    /**
     * Injection has to come first because the lateinit fields are used below. The order also
     * matters: mixpanelTracker is built before handleStartIntent, which may register it.
     */
    override fun onCreate() {
        super.onCreate()
        Alaskaki.getInstance()!!.appComponent.injectBbmService(this)
        PackageUtil.setPackageName(packageName)
        Logger.info("onCreate", javaClass)
        LogcatWriter.startLogcat()
        setupCompleteTask.start()
        currentLocale = UiUtils.getIso3LanguageSafe(resources.configuration.locale)
        widgetManager = WidgetMonitor.getInstance(this)
        val wm = widgetManager
        // getInstance hands back a shared monitor, so it is unregistered before a new UpdateTask
        // and the UPDATE_WIDGET receiver are attached. onDestroy reverses these steps.
        wm!!.unregister()
        wm.updateTask = UpdateTask(wm)
        wm.updateTask.start()
        Logger.debug("Widget Monitor - register widget monitor")
        val iFilt = IntentFilter()
        iFilt.addAction("com.norvanor.action.UPDATE_WIDGET")
        wm.context.registerReceiver(wm.updateReceiver, iFilt)
        wm.applySplatVisibility(false)
        settingsMonitor.start()

        // monitor changes to our BBM state
        stateMonitor.start()
        networkTestMonitor.start()

        if (GcmTokens.isPlayServicesAvailable(this)) {
            gcmTokenMonitor.start()
        }

        // Created before handleStartIntent(null) so that the tracker exists when tokenKnown leads
        // that call to register it.
        mixpanelTracker = MusicTrackMonitor(this)

        // without a start intent, initialize the service layer right away
        handleStartIntent(null)

        // register listeners with the data models
        serviceComponent.globalCache.connection.addConsumer(receiverListener)
        // The listeners are attached after handleStartIntent, so the service layer has already
        // been chosen and started by then.
        appSettings.repository.connection.addConsumer(networkListener)
        serviceComponent.globalCache.connection.addConsumer(pushListener)
        appSettings.repository.connection.addConsumer(pushListener)
        // onDestroy repeats the same check before it touches desktopSession. That keeps the
        // lateinit field from being read when it was never set.
        if (BuildChannel.BETA.value == "prod") {
            desktopSession = DesktopSocketContext(serviceLayer)
            desktopTokenMonitor.start()
            desktopStopMonitor.start()
        }
    }

    /** Schedules daily updates to Mixpanel.  */
    internal fun scheduleMixpanelUpdates() {
        // Returns without doing anything once an alarm is set. Only settingsMonitor clears the
        // flag.
        if (!mixpanelScheduled) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            // Zero means no upload has been recorded, and in that case the first alarm is five
            // minutes away.
            val lastUpload = preferences.getLong("mixpanel_last_upload", 0)
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = PendingIntent.getBroadcast(this, 0,
                    Intent(this, MixPanelUpdates::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            var initialSetTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)
            // Example with now at T: the default start is T+5min. A last upload 20 hours ago gives
            // T+4h, which is later, so T+4h is used; a last upload 30 hours ago gives T−6h, so
            // T+5min stays.
            if (lastUpload != 0L) {
                val lastTimePlus24 = Date(lastUpload + TimeUnit.HOURS.toMillis(24))
                if (lastTimePlus24.after(Date(initialSetTime))) {
                    initialSetTime = lastTimePlus24.time
                    Logger.info("MixPanel updates scheduled at %s", lastTimePlus24.toString())
                }
            }
            Logger.info("MixPanel updates scheduled")
            // start the updates 24 hours after the last upload time but no less than 5 minutes later
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, initialSetTime, AlarmManager.INTERVAL_DAY, alarmIntent)
            mixpanelScheduled = true
        }
    }

    /**
     * Called directly by setupCompleteTask once addAccountExplicitly succeeds; it builds the
     * provider on the new account.
     */
    override fun onSuccess(account: Account) {
        accountProvider = GroupsCalendarProvider(contentResolver, account)
    }

    override fun onError(account: Account, e: Throwable) {
        Logger.error(e, "Error trying to add account: $account")
        // Besides logging, counts the failure under the BBM33329 banner error on the event
        // tracker.
        Alaskaki.getEventTracker()!!.incrementUnusualError(EventTracker.BannerError.BBM33329.toString())
    }

    /**
     * Reverses onCreate in the same pairs. The widget teardown asserts non-null, so it relies on
     * onCreate having run.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.info("onDestroy", javaClass)
        serviceComponent.globalCache.connection.removeConsumer(pushListener)
        appSettings.repository.connection.removeConsumer(pushListener)

        serviceComponent.globalCache.connection.removeConsumer(receiverListener)
        appSettings.repository.connection.removeConsumer(networkListener)
        val wm = widgetManager
        wm!!.context.unregisterReceiver(wm.updateReceiver)
        wm.unregister()
        wm.updateTask = null
        settingsMonitor.stop()
        stateMonitor.stop()
        setupCompleteTask.stop()
        gcmTokenMonitor.stop()
        networkTestMonitor.stop()
        // The tracker is unregistered before the reference is dropped; this leaves the field null,
        // just as it was before onCreate.
        if (mixpanelTracker != null) {
            mixpanelTracker!!.unregister()
            mixpanelTracker = null
        }
        if (BuildChannel.BETA.value == "prod") {
            desktopTokenMonitor.stop()
            desktopStopMonitor.stop()
            // Close code 1000 is the normal closure code of the WebSocket protocol. The safe call
            // skips this when no socket was ever opened.
            desktopSession.webSocket?.close(1000, null)
        }
    }

    /**
     * Only logs; no caches or monitors are released when memory is trimmed.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger.info("onTrimMemory", javaClass)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger.info("onLowMemory", javaClass)
    }

    /** Picks and starts the service layer on first use, otherwise starts the current one again.  */
    private fun handleStartIntent(intent: Intent?) {
        // start the ServiceLayer if it hasn't been already
        if (serviceLayer is DefaultServiceLayer) {
            // DefaultServiceLayer marks a layer that has not been chosen yet. Only this first pass
            // picks mock, shunt or native; every later call just restarts the current layer, so
            // later extras cannot switch it.
            Logger.info("BBMService service is %s", DefaultServiceLayer::class.java.name)
            var usedIntent = intent
            // A null intent becomes an empty one, so each extra below reads as its default.
            if (usedIntent == null) {
                usedIntent = Intent()
            }
            // Switch between mock and real services
            val wantMockService = usedIntent.getBooleanExtra("com.norvanor.BBMService.mock_service", false) || Alaskaki.mockService
            // Either the boolean extra or the Alaskaki.mockService flag is enough to select
            // MockServiceLayer.
            if (wantMockService) {
                Logger.error("BBMService mocking the ServiceLayer. Was this intended?")
                setServiceLayer(MockServiceLayer())
            } else {
                // see if the starting intent contains shunt properties
                val shunt = usedIntent.getSerializableExtra("com.norvanor.ShuntProperties") as ServerPortConfig?
                var wantShunt = false
                // parseBoolean accepts "true" in any case and treats null as false. A missing
                // "shunt" property therefore falls through to the native layer.
                if (shunt != null && java.lang.Boolean.parseBoolean(shunt.properties.getProperty("shunt"))) {
                    wantShunt = true
                }
                if (shunt != null && wantShunt) {
                    if (serviceLayer !is ShuntServiceLayer) {
                        Logger.info("BBMService ShuntServiceLayer set")
                        setServiceLayer(ShuntServiceLayer(shunt.properties.getProperty("host"), shunt.getPort(), shunt.getGroupPort(), shunt.getAdsPort()))
                    }
                } else {
                    if (serviceLayer !is NativeServiceLayer) {
                        Logger.info("BBMService NativeServiceLayer set")
                        setServiceLayer(NativeServiceLayer(this, filesDir, assets))
                    }
                }
            }
        } else {
            Logger.info("BBMService service is %s, calling service start.", serviceLayer.javaClass.name)
            serviceLayer.start()
        }

        // Runs after any layer change, so the notification and the receivers follow the new
        // layer's auth state.
        updateForegroundNotification()
        registerReceivers()
        // layerCache has just been refreshed by setServiceLayer when a layer was chosen, so
        // tokenKnown reflects the current layer.
        if (layerCache.get().tokenKnown) {
            scheduleMixpanelUpdates()
            scheduleHealthCheck()
            if (mixpanelTracker != null) {
                mixpanelTracker!!.register()
            }
        }
    }

    /**
     * Every start goes through handleStartIntent first. Extra handling applies only to the health
     * check action, and the returned restart mode depends on tokenKnown.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("onStartCommand", javaClass)
        handleStartIntent(intent)

        // Check the Activity intent and act on it
        if (intent != null) {
            val action = intent.getAction()
            if (action != null) {
                // The health check alarm has fired. The flag is cleared so that
                // scheduleHealthCheck sets the next one, which chains a new alarm every 15 minutes
                // while the token is known.
                if (action == ACTION_START_BBM_HEALTH_CHECK) {
                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    alarmManager.cancel(createHealthCheckIntent())
                    Logger.info("HealthCheck updates removed")
                    healthCheckScheduled = false
                    if (layerCache.get().tokenKnown) {
                        scheduleHealthCheck()
                    }
                }
            }
        }
        // When the credentials are known, ask to be restarted with the intent if the service gets killed
        val r = if (layerCache.get().tokenKnown) {
            // With START_REDELIVER_INTENT the system restarts a killed service with its last
            // intent. START_NOT_STICKY does not restart it.
            Logger.info("Starting BBMService START_REDELIVER_INTENT %d", Service.START_REDELIVER_INTENT)
            Service.START_REDELIVER_INTENT
        } else {
            Logger.info("Starting BBMService START_NOT_STICKY %d", Service.START_NOT_STICKY)
            Service.START_NOT_STICKY
        }
        return r
    }

    /**
     * Every client receives the same LocalBinder instance.
     */
    override fun onBind(intent: Intent): IBinder? {
        Logger.info("onBind", javaClass)
        return binder
    }

    /** Shows or hides the foreground notification  */
    fun updateForegroundNotification() {
        val appSettings = Alaskaki.getSetupConfig()
        // Defaults to true, so the sticky notification shows unless the setting turns it off.
        val showSticky = appSettings.cachedBoolean("sticky_notification", true).get() as Boolean
        // without credentials on the device there is no foreground notification
        if (serviceLayer.authState != AuthState.AUTHORIZED) {
            Logger.info("Foreground Notification toggle blocked no credentials on device")
            // Passing true also removes the notification that startForeground showed.
            stopForeground(true)
        } else {
            if (showSticky) {
                // The cached connection snapshot supplies the state and revision used by the
                // notification and by the log line.
                val cs = statusCache.get()
                startForeground(NOTIFICATION_ID, BbmNotificationManager.createOngoingNotification(applicationContext, cs))
                Logger.info("toggleForegroundNotification ON, status=${cs.state} reason=${cs.revision}")
            } else {
                Logger.info("toggleForegroundNotification OFF")
                stopForeground(true)
            }
        }
    }

    /** Enables the network, time zone and boot receivers when authorized, otherwise disables them.  */
    private fun registerReceivers() {
        // Receivers are enabled only when both the layer and Alaskaki settingsState are
        // AUTHORIZED. If only the layer is authorized, nothing is enabled or disabled.
        if (serviceLayer.authState == AuthState.AUTHORIZED) {
            // Register any broadcast receivers if not already registered
            val timeZone = ComponentName(this, LocationTimeZoneChangedReceiver::class.java)
            val networkChange = ComponentName(this, NetworkChangeMonitor::class.java)
            val connectivityChangeReceiver = ComponentName(this, ConnectivityChangeReceiver::class.java)
            val bootReceiver = ComponentName(this, BootCompletedReceiver::class.java)
            val pm = packageManager
            val appState = Alaskaki.getInstance()!!.settingsState
            if (appState == AuthState.AUTHORIZED) {
                Logger.info("AppKillingBroadcastReceiver Registering broadcast receivers")
                // DONT_KILL_APP applies the component state change without stopping the app
                // process.
                pm.setComponentEnabledSetting(timeZone, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                pm.setComponentEnabledSetting(networkChange, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                pm.setComponentEnabledSetting(connectivityChangeReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            }
        } else {
            ReceiverDisabler.disableReceivers(this)
        }
    }

    /**
     * Helper method to create a pending intent to restart the BBMService to avoid redundancy
     * @return A pending intent to restart the BBMService
     */
    private fun createHealthCheckIntent(): PendingIntent {
        // The same action, component and request code produce a matching PendingIntent on every
        // call, which is what lets cancel remove the pending alarm. FLAG_ONE_SHOT allows it to be
        // used once.
        val intent = Intent(this, BbmService::class.java)
        intent.action = ACTION_START_BBM_HEALTH_CHECK
        return PendingIntent.getService(this, START_BBM_HEALTH_CHECK, intent, PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * Registers a PendingIntent to restart the BBMService in 15 minutes as part of the Health Check
     */
    private fun scheduleHealthCheck() {
        // HEALTH_CHECK_DELAY_MILLIS is 900,000 ms, so the one-shot wakeup alarm fires 15 minutes
        // of elapsed realtime later.
        if (!healthCheckScheduled) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + HEALTH_CHECK_DELAY_MILLIS, createHealthCheckIntent())
            Logger.info("HealthCheck updates scheduled")
            healthCheckScheduled = true
        }
    }

    /**
     * Schedules a restart of the service when its task is removed.
     * @see Service.onTaskRemoved
     */
    override fun onTaskRemoved(intent: Intent?) {
        // Runs only when the token is known and a context exists; it backs up the event counters
        // and then sets a restart alarm.
        super.onTaskRemoved(intent)
        Logger.info("onTaskRemoved", javaClass)
        val context = applicationContext
        if (layerCache.get().tokenKnown && context != null) {
            Alaskaki.getEventTracker()!!.backupCounters(context)
            val restartService = Intent(context,
                    BbmService::class.java)
            restartService.setPackage(packageName)
            if (UiUtils.isKitKatOrLater()) {
                try {
                    // The flag is read through reflection and replaces the intent's flags. If
                    // reading it fails, the error is logged and the alarm is still set without it.
                    restartService.flags = Class.forName("android.content.Intent")
                            .getDeclaredField("FLAG_RECEIVER_FOREGROUND").getInt(null)
                } catch (e: NoSuchFieldException) {
                    Logger.error("BbmService", e)
                } catch (e: IllegalAccessException) {
                    Logger.error("BbmService", e)
                } catch (e: ClassNotFoundException) {
                    Logger.error("BbmService", e)
                }

            }
            // Uses the same request code as the health check, but the intent has no action, so it
            // is a distinct PendingIntent that cancelling the health check does not remove.
            val restartServicePI = PendingIntent.getService(context, START_BBM_HEALTH_CHECK, restartService, PendingIntent.FLAG_ONE_SHOT)
            val alarmService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The restart is requested 10,000 ms, that is 10 seconds, of elapsed realtime from
            // now, with a wakeup alarm.
            alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, restartServicePI)
        }
    }

    /** Replaces the service layer, stopping the old one and pointing the observables at the new one.  */
    private fun setServiceLayer(layer: ServiceLayer) {
        // exchange the service and free up the old one
        serviceLayer.stop()
        // The old layer is stopped before the new one is assigned and started, so two layers never
        // run at once.
        serviceLayer = layer
        layer.start()
        // fill the top observable
        dataObservable.setDelegate(com.google.common.base.Optional.of(layer.connection))
        eventObservable.setDelegate(com.google.common.base.Optional.of(layer.tertiaryConnection))
        cacheObservable.setDelegate(com.google.common.base.Optional.of(layer.secondaryConnection))
        // since the credentials are now changed, refresh the cache
        layerCache.refresh()
    }

    /** Keeps the service alive through the health check alarm.  */
    internal val keepAlive: KeepAlive? = KeepAlive()

    /**
     * reset clears healthCheckScheduled before it reschedules; without that, scheduleHealthCheck
     * would skip and no new alarm would be set.
     */
    inner class KeepAlive {
        /** Cancels the pending health check and schedules a new one a full delay from now.  */
        fun reset() {
            (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(createHealthCheckIntent())
            healthCheckScheduled = false
            scheduleHealthCheck()
        }
    }

    /**
     * Handed to bound clients in the same process so they can reach the service instance and check
     * which layer it runs.
     */
    inner class LocalBinder : Binder() {
        val service: BbmService
            get() = this@BbmService

        /** True once the service runs a service layer of its own instead of the default placeholder.  */
        fun hasPlatform(): Boolean = serviceLayer !is DefaultServiceLayer
    }

    /**
     * A caching ComputedValue for Device Credentials
     */
    internal val layerCache = object : ComputedValue<BbidCredentials>() {
        // Reads the current layer's credentials; the value stays cached until refresh, which
        // setServiceLayer calls after each layer change.
        protected override fun compute(): BbidCredentials {
            return getServiceLayer(this@BbmService).bbidCredentials.get()
        }
    }

    /**
     * A caching ComputedValue for ConnectionStatus.
     */
    internal val statusCache = object : ComputedValue<ConnectionSnapshot>() {
        // Snapshots the current layer's connection status for the foreground notification.
        protected override fun compute(): ConnectionSnapshot {
            return getServiceLayer(this@BbmService).connectionStatus.get()
        }
    }

    /**
     * Holds the health check action and notification id, and a static accessor that reads the
     * current service layer.
     */
    companion object {
        /** Identifier used to restart the BBMService through a pending intent to perform a health check  */
        val ACTION_START_BBM_HEALTH_CHECK = "com.norvanor.BBMService.HealthCheck"
        /** Identifier for the foreground notification  */
        val NOTIFICATION_ID = 1

        /**
         * Returns the service layer of the given service.
         * @param s The instance upon which the service access is centered
         * @return The ServiceLayer in use
         */
        @JvmStatic
        fun getServiceLayer(s: BbmService): ServiceLayer {
            // Returns whichever layer is current at the moment of the call, so callers should not
            // hold on to it across setServiceLayer.
            return s.serviceLayer
        }
    }

    /** A delegating observable that can be used by many different objects simultaneously  */
    internal val dataObservable = DelegatingConnection()

    /** Another delegating observable that can be used by many different objects simultaneously  */
    internal val cacheObservable = DelegatingConnection()

    /** An observable entry point for platform events  */
    internal val eventObservable = DelegatingConnection()


}
/**
 * 1000 × 60 × 15 = 900,000 ms. Being a private top-level val, it is visible only in this file.
 */
private val HEALTH_CHECK_DELAY_MILLIS = 1000 * 60 * 15
/**
 * Request code shared by the health check PendingIntent and the onTaskRemoved restart
 * PendingIntent.
 */
private val START_BBM_HEALTH_CHECK = 2214
