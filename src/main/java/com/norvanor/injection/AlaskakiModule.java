/*
 * Supplies app-wide dependencies through static provider methods: executors, shared preferences,
 * connection and timestamp caches, server URLs, Gson objects, and message, setup and tracking
 * helpers. Most either return an object the Alaskaki class already holds or build a new one per
 * call, sometimes from an EventTracker or the Alaskaki app passed in. The instance keeps the app,
 * which AppModuleIdentityDelegate reads as the context for phone verification. The nested
 * providers hand connection state values to TrackerSettings on demand, so a tracker sees the
 * current values rather than ones fixed when it was built.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;

import com.norvanor.Alaskaki;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.adapters.trackers.TrackerSettings;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials;
import com.norvanor.diagnostics.NetworkTestManager;
import com.norvanor.diagnostics.TimeInAppTracker;
import com.norvanor.group.GroupStore;
import com.norvanor.async.OptionalValue;
import com.norvanor.setup.SetupManager;
import com.norvanor.stickers.StickerMessageHandler;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.ui.notifications.BbmNotificationManager;
import com.norvanor.ui.flux.SerialExecutor;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Utils;
import com.norvanor.util.message.MediaMessageHandler;
import com.norvanor.util.message.VideoMessageHandler;
import com.norvanor.util.media.PlentyEventHandler;
import com.norvanor.util.vcard.VCardUtils;
import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;

public class AlaskakiModule {
    final Alaskaki app;

    public AlaskakiModule(Alaskaki app) {
        this.app = app;
    }

    /**
     * Returns the diagnostics EventTracker held by Alaskaki, not the adapters.trackers
     * EventTracker that other methods here take as a parameter.
     */
    public static com.norvanor.diagnostics.EventTracker provideConfig() {
        return Alaskaki.getEventTracker();
    }

    /**
     * Each call makes a new pool with no core threads, at most 3 threads and a queue of 5. A
     * submission is queued first, with one thread started when none run; once 5 wait, extra
     * threads start up to 3; with 3 busy and 5 queued, a ninth pending task gets a
     * RejectedExecutionException. With zero keep-alive, idle threads end as soon as the queue is
     * empty.
     */
    public static Executor provideBackgroundExecutor() {
        return new ThreadPoolExecutor(0, 3, 0, TimeUnit.SECONDS, new ArrayBlockingQueue(5));
    }

    /**
     * Started here, so any caller receives an executor that is already running.
     */
    public static Executor provideSerialExecutor() {
        SerialExecutor serialExecutor = new SerialExecutor();
        serialExecutor.ensureStarted();
        return serialExecutor;
    }

    public static SharedPreferences provideSharedPreferences() {
        return Alaskaki.getDefaultPreferences();
    }

    public static OptionalValue<BbidCredentials> provideStateStore() {
        return Alaskaki.getConnectionStateCache();
    }

    public static NetworkTestManager provideEventSender(EventTracker eventTracker) {
        return new NetworkTestManager(eventTracker);
    }

    /**
     * Hands back the same StickerMessageHandler object, so one instance serves both as itself and
     * as a ConsumerListener.
     */
    public static ConsumerListener provideStickerSource(StickerMessageHandler stickerMessageHandler) {
        return stickerMessageHandler;
    }

    public static BbmNotificationManager provideStickerPicker(BbmdsModel bbmdsModel, GroupStore groupStore) {
        // Each call builds a fresh notification manager on the application context.
        return new BbmNotificationManager(Alaskaki.getInstance());
    }

    public static RemoteConfig provideFeatureFlags() {
        return RemoteConfig.getInstance();
    }

    public static Gson provideGson() {
        return new Gson();
    }

    /**
     * The converter uses whatever Gson instance it is given, so its serialization settings come
     * from the caller.
     */
    public static GsonConverterFactory provideGsonConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }

    /**
     * Each call makes a new holder that starts empty, as Optional.absent, until a value is set.
     */
    public static ObservableValue<Optional<ContentTimestamps>> provideStickerPacksCache() {
        return new ObservableValue<>(Optional.absent());
    }

    public static VCardUtils provideMediaCache() {
        return new VCardUtils();
    }

    public static String provideStickerPacksUrl() {
        return NetworkModule.serverAddress("https://api.example/api/v1/sticker_packs");
    }

    /**
     * Same path as the list URL plus a trailing slash; both go through
     * NetworkModule.serverAddress.
     */
    public static String provideStickerPacksDetailUrl() {
        return NetworkModule.serverAddress("https://api.example/api/v1/sticker_packs/");
    }

    public static VideoMessageHandler provideNetworkHelper(Alaskaki alaskaki) {
        return new VideoMessageHandler(alaskaki);
    }

    public static MediaMessageHandler provideNetworkMonitor(Alaskaki alaskaki) {
        return new MediaMessageHandler(alaskaki);
    }

    public static PlentyEventHandler provideTrackerHelper(EventTracker eventTracker) {
        return new PlentyEventHandler(eventTracker);
    }

    public static SetupManager provideSetupHelper(Alaskaki alaskaki) {
        return new SetupManager(alaskaki);
    }

    public static TimeInAppTracker provideEventQueue(EventTracker eventTracker) {
        return new TimeInAppTracker(eventTracker);
    }

    public static Utils provideClock() {
        return new Utils();
    }

    public static TrackerFactory provideTrackerRegistry(EventTracker eventTracker) {
        return new TrackerFactory(eventTracker);
    }

    public static ThresholdCheck provideAppState() {
        return new ThresholdCheck();
    }

    /**
     * The signed-in user's eco id, read from the connection state on every call.
     */
    static final class EcoIdProvider implements TrackerSettings.ValueProvider {
        final AlaskakiModule appModule;

        EcoIdProvider(AlaskakiModule appModule) {
            this.appModule = appModule;
        }

        @Override
        public final Object get() {
            return Alaskaki.getConnectionState().ecoId;
        }
    }

    /**
     * The signed-in user's PIN, read from the connection state on every call.
     */
    static final class UserIdProvider implements TrackerSettings.ValueProvider {
        final AlaskakiModule appModule;

        UserIdProvider(AlaskakiModule appModule) {
            this.appModule = appModule;
        }

        @Override
        public final Object get() {
            return Alaskaki.getConnectionState().pin;
        }
    }
}
