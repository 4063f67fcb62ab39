/*
 * Keeps the app's ad state and sends ad-related reports. It holds the chat list, post and client
 * ad lists, weak caches of server promotions, a queue of prefetched ads, and the set of
 * pre-positioned chat list ad ids, which is saved through the setup config. A static reporter runs
 * a background task that sends only changed telephony, country, advertising-id and browser
 * properties through fetchAds. Two AsyncTasks send install-attribution and registration events as
 * JSON POSTs, and each first waits for a public-IP callback. Chat list insert positions are worked
 * out from the "adUISettings" global setting, with fallback defaults.
 */
package com.norvanor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bbm.ap.Platform;
import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.ui.BbmWebView;
import com.norvanor.util.AdCache;
import com.norvanor.util.AdRegistry;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.elvefen.android.gms.ads2.identifier.AdvertisingIdClient;
import com.elvefen.android.gms.common2.GooglePlayServicesNotAvailableException;
import com.elvefen.android.gms.common2.GooglePlayServicesRepairableException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on AdRepository for observeAds, fetchAds and getGlobalSetting, and adds client ad lists,
 * device reporting and attribution requests on top.
 */
public class AdsModel extends AdRepository {

    /**
     * Ends with ": " so that log text can be joined straight after it, as in LOG_TAG + "InMobi
     * Pool initialized".
     */
    public static final String LOG_TAG = AdsModel.class.getName() + ": ";

    /**
     * The application context used for the content resolver, the advertising-id lookup, the user
     * agent and the ad caches.
     */
    private final Context appContext;

    /**
     * Created once in the constructor and returned as-is by getAdsCache.
     */
    public final AdActionRecorder adsCache;
    /**
     * Set up by outside code. AttributionPublicIpListener sets its ipAddress and executes it, and
     * sendRegistration clears this field at the end of a finished run.
     */
    public RegistrationTask registrationTask;
    /**
     * Non-null only while an install attribution attempt is in progress. requestAttributionInstall
     * checks it so that no second task starts, and onPostExecute clears it.
     */
    private AttributionInstallTask attributionTask;

    /**
     * Cleared together with registrationTask when sendRegistration finishes.
     */
    public PublicIpListener registrationIpCallback;
    /**
     * Created with the attribution task and set back to null in that task's onPostExecute.
     */
    private PublicIpListener attributionIpCallback;
    /**
     * Read in the constructor and read again by refreshDeviceProperties when empty. The
     * attribution body sends an empty string in its place when it is null.
     */
    private String userAgent;
    /**
     * Created lazily by getInMobiPool, and only from an Activity context. clearAds destroys all of
     * its entries.
     */
    public AdRegistry inMobiPool;

    /**
     * Weakly cached post ads list.
     */
    private WeakReference<ObservableList<Promotion>> postAdsRef = new WeakReference<ObservableList<Promotion>>(null);
    /**
     * Its referent can be collected at any time, so a reader must check get() for null.
     */
    public WeakReference<Value<List<Promotion>>> chatListAdsRef = new WeakReference<Value<List<Promotion>>>(null);
    private WeakReference<ObservableList<Promotion>> inviteAdsRef = new WeakReference<ObservableList<Promotion>>(null);
    /**
     * Caches the source list built by getChatListAds. Once the garbage collector clears it, the
     * next call runs observeAds again and builds a new list.
     */
    private WeakReference<ObservableList<Promotion>> chatListAdsSourceRef = new WeakReference<ObservableList<Promotion>>(null);

    /**
     * Short static aliases for the AdAction values, so callers can name them without the full
     * nested path.
     */
    public static EventFactory.TrackAd.AdAction rendered = EventFactory.TrackAd.AdAction.Rendered;
    public static EventFactory.TrackAd.AdAction browsed = EventFactory.TrackAd.AdAction.Browsed;
    public static EventFactory.TrackAd.AdAction opened = EventFactory.TrackAd.AdAction.Opened;
    public static EventFactory.TrackAd.AdAction viewed = EventFactory.TrackAd.AdAction.Viewed;

    /**
     * At most one chat list ad is shown at a time.
     */
    public static int getMaxChatListAds() {
        return 1;
    }
    /**
     * Short static aliases for the AdContext values.
     */
    public static EventFactory.TrackAd.AdContext banner = EventFactory.TrackAd.AdContext.Banner;
    public static EventFactory.TrackAd.AdContext interstitial = EventFactory.TrackAd.AdContext.Interstitial;

    /**
     * The ads that have been served. shouldRequestAd adds prefetched ads here, and clearAds leaves
     * only the entries not yet viewed.
     */
    public final com.norvanor.util.ObservableList<AdRecord> clientAds = new com.norvanor.util.ObservableList<>();
    /**
     * When non-null, requestPrefetchAd takes its activity from this slot. Otherwise it falls back
     * to the application instance.
     */
    public AdSlot prefetchHelper;
    /**
     * Created in the constructor. It does positioning, cool-off and prefetching for chat list ads,
     * and the prefetch and discard methods below pass work to it.
     */
    public ChatListAds prefetcher;
    /**
     * Only written by setAdsPending in this class. It is public, so other code reads and clears it
     * directly.
     */
    public boolean adsPending;

    /**
     * A blocking queue, so it can be filled and drained from different threads. shouldRequestAd
     * moves one entry at a time into clientAds.
     */
    final BlockingQueue<AdRecord> prefetchedAds = new LinkedBlockingQueue<>();
    private final com.norvanor.util.ObservableList<AdRecord> pendingAds = new com.norvanor.util.ObservableList<>();
    private ArrayList<Long> insertPositions = new ArrayList<>();
    /**
     * Loaded from the setup config in the constructor. Every change in positionChatListAd and
     * removePrepositionedAd is written back through setChatListPrepositionedAds.
     */
    public Set<String> prepositionedAdIds;

    /**
     * Client ads for the chat list; an insert position of 0 means the ad is not positioned yet.
     */
    public final com.norvanor.util.ObservableList<AdRecord> chatListAds = new com.norvanor.util.ObservableList<>();
    /**
     * Client ads loaded for posts (the POST request mode), kept like chatListAds.
     */
    public final com.norvanor.util.ObservableList<AdRecord> postAds = new com.norvanor.util.ObservableList<>();

    /**
     * Static, so every AdsModel in the process shares one reporter. Only the first constructor
     * creates it, which means its TelephonyManager and user agent come from that first
     * construction.
     */
    private static DevicePropertiesReporter deviceProperties;

    /**
     * Released, with its cached images, in clearAds.
     */
    AdCache imageCache;

    /**
     * An empty subclass used as the qualifier for the inherited static factory calls
     * createRequestListChange and createHideAd.
     */
    public static final class ChatListAdFactory extends EventFactory {
    }

    /**
     * Reports properties about the device whenever they change.
     */
    private final class DevicePropertiesReporter {
        /**
         * The same manager is used for every run, so each run reads the current network and SIM
         * state.
         */
        final TelephonyManager telephonyManager;
        /**
         * Captured once when the reporter is built. A later refresh of AdsModel.userAgent does not
         * change it.
         */
        final String userAgentString;
        /**
         * Non-null while a DevicePropertiesTask runs. refreshDeviceProperties uses this to start
         * at most one task at a time.
         */
        DevicePropertiesTask activeTask;
        /**
         * The last value reported for each property key. A value is added to the outgoing event
         * only when it differs from the stored one, so the first run sends everything available
         * and later runs send only changes.
         */
        final Map<String, Object> propertyValues = new HashMap<>();

        DevicePropertiesReporter(TelephonyManager telephonyManager, String userAgentString) {
            this.telephonyManager = telephonyManager;
            this.userAgentString = userAgentString;
        }

        /**
         * One run compares the current device properties with propertyValues and sends one
         * DeviceProperties event through fetchAds when anything changed.
         */
        private final class DevicePropertiesTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected final Void doInBackground(Void... voids) {
                // Gets only the keys whose values changed in this run.
                EventFactory.DeviceProperties deviceProps = new EventFactory.DeviceProperties();
                // Guards the final fetchAds call, so a run in which nothing changed sends nothing.
                boolean values_changed = false;
                try {
                    // The current network operator values are only read on GSM phones. Other phone
                    // types skip straight to the country check.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        // CURRENTLY CONNECTED NETWORK PROPERTIES.
                        try {
                            @Nullable String networkOperator = telephonyManager.getNetworkOperator();
                            // The operator string is the 3-digit MCC followed by the MNC. For
                            // example, "12345" gives mcc 123.0 and mnc 45.0. A string shorter than
                            // 3 characters is ignored.
                            if (networkOperator != null && networkOperator.length() >= 3) {
                                // Stored as a Double so that equals compares like types with the
                                // map entry. A leading zero is lost in parsing: "012" becomes
                                // 12.0, which the %.0f format logs as 12.
                                Double mcc = Double.valueOf(networkOperator.substring(0, 3));
                                if (!mcc.equals(propertyValues.get("currentMcc"))) {
                                    propertyValues.put("currentMcc", mcc);
                                    deviceProps.put("currentMcc", mcc);
                                    Logger.info("DeviceProperties: currentMcc=%.0f", mcc);
                                    values_changed = true;
                                }
                                // With exactly 3 characters there is no MNC, so only the MCC is
                                // updated.
                                if (networkOperator.length() > 3) {
                                    Double mnc = Double.valueOf(networkOperator.substring(3));
                                    if (!mnc.equals(propertyValues.get("currentMnc"))) {
                                        propertyValues.put("currentMnc", mnc);
                                        deviceProps.put("currentMnc", mnc);
                                        Logger.info("DeviceProperties: currentMnc=%.0f", mnc);
                                        values_changed = true;
                                    }
                                }
                            }
                        } catch (NullPointerException exception) {
                            Logger.error(exception, "NetworkOperator is null");
                        } catch (NumberFormatException numberFormatException) {
                            Logger.error(numberFormatException, "Cannot parse Gsm");
                        }
                        // Read after the inner try, so the carrier name is still checked when
                        // operator parsing failed. An empty or null name is skipped.
                        @Nullable String carrierName = telephonyManager.getNetworkOperatorName();
                        if (!StringUtils.isEmpty(carrierName) && !carrierName.equals(propertyValues.get("currentCarrier"))) {
                            propertyValues.put("currentCarrier", carrierName);
                            deviceProps.put("currentCarrier", carrierName);
                            Logger.info("DeviceProperties: currentCarrier=%s", carrierName);
                            values_changed = true;
                        }
                    }
                } catch (Exception exception) {
                    Crashlytics.logException(exception);
                } catch (NoSuchMethodError error) {
                    Crashlytics.logException(error.getCause());
                }

                // Upper-casing with Locale.US makes the comparison and the reported code
                // independent of the device's locale.
                @Nullable String currentCountry = Alaskaki.getDataModel().presenceModel.getCountryCode(false);
                if (!StringUtils.isEmpty(currentCountry)) {
                    currentCountry = currentCountry.toUpperCase(Locale.US);
                    if (!currentCountry.equals(propertyValues.get("currentCountry"))) {
                        propertyValues.put("currentCountry", currentCountry);
                        deviceProps.put("currentCountry", currentCountry);
                        Logger.info("DeviceProperties: currentCountry=%s", currentCountry);
                        values_changed = true;
                    }
                }

                // Home-network values come from the SIM card and are only read when the SIM is
                // ready.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    // carrier/country of default (home) phone network (from SIM card).
                    try {
                        @Nullable String simOperator = telephonyManager.getSimOperator();
                        // The same MCC/MNC split as for the network operator above, applied here
                        // to the SIM's home operator.
                        if (simOperator != null && simOperator.length() >= 3) {
                            Double mcc = Double.valueOf(simOperator.substring(0, 3));
                            if (!mcc.equals(propertyValues.get(""))) {
                                propertyValues.put("", mcc);
                                deviceProps.put("", mcc);
                                Logger.info("DeviceProperties: homeMcc=%.0f", mcc);
                                values_changed = true;
                            }
                            if (simOperator.length() > 3) {
                                Double mnc = Double.valueOf(simOperator.substring(3));
                                if (!mnc.equals(propertyValues.get(""))) {
                                    propertyValues.put("", mnc);
                                    deviceProps.put("", mnc);
                                    Logger.info("DeviceProperties: homeMnc=%.0f", mnc);
                                    values_changed = true;
                                }
                            }
                        }
                    } catch (NullPointerException exception) {
                        Logger.error(exception, "SimOperator is null");
                    } catch (NumberFormatException numberFormatException) {
                        Logger.error(numberFormatException, "Cannot parse SIM");
                    }
                    @Nullable String homeCarrier = telephonyManager.getSimOperatorName();
                    if (!StringUtils.isEmpty(homeCarrier) && !homeCarrier.equals(propertyValues.get("homeCarrier"))) {
                        propertyValues.put("homeCarrier", homeCarrier);
                        deviceProps.put("homeCarrier", homeCarrier);
                        Logger.info("DeviceProperties: homeCarrier=%s", homeCarrier);
                        values_changed = true;
                    }
                    // Stored as returned, without the upper-casing applied to currentCountry.
                    @Nullable String homeCountry = telephonyManager.getSimCountryIso();
                    if (!StringUtils.isEmpty(homeCountry) && !homeCountry.equals(propertyValues.get("homeCountry"))) {
                        propertyValues.put("homeCountry", homeCountry);
                        deviceProps.put("homeCountry", homeCountry);
                        Logger.info("DeviceProperties: homeCountry=%s", homeCountry);
                        values_changed = true;
                    }
                }

                // Google's basic user identifier for this device.
                AdvertisingIdClient.Info adIdInfo = fetchAdvertisingId();
                // Both stay null when fetchAdvertisingId fails, and that leads to the Unavailable
                // status below.
                String advertisingId = null;
                Boolean limitAdTracking = null;
                if (adIdInfo != null) {
                    advertisingId = adIdInfo.getId();
                    limitAdTracking = adIdInfo.isLimitAdTrackingEnabled();
                }

                // Three-way mapping: no info gives Unavailable, limit enabled gives
                // LimitAdTracking, and limit disabled gives AllowAdTracking.
                EventFactory.DeviceProperties.AdvertisingIdStatus advertisingIdStatus =
                        limitAdTracking == null ? EventFactory.DeviceProperties.AdvertisingIdStatus.Unavailable : (
                                limitAdTracking ? EventFactory.DeviceProperties.AdvertisingIdStatus.LimitAdTracking :
                                        EventFactory.DeviceProperties.AdvertisingIdStatus.AllowAdTracking);

                // A real id is sent when it changes. Otherwise an empty id is sent once: after
                // that the stored empty value equals the check, and nothing more is sent until a
                // real id has been recorded.
                if (advertisingId != null && !advertisingId.isEmpty()) {
                    if (!advertisingId.equals(propertyValues.get("androidAdvertisingId"))) {
                        propertyValues.put("androidAdvertisingId", advertisingId);
                        deviceProps.setAdvertisingId(advertisingId);
                        Logger.info("DeviceProperties: androidAdvertisingId=%s", advertisingId);
                        values_changed = true;
                    }
                } else if (!"".equals(propertyValues.get("androidAdvertisingId"))) {
                    propertyValues.put("androidAdvertisingId", "");
                    deviceProps.setAdvertisingId("");
                    Logger.info("DeviceProperties: Failed to get androidAdvertisingId, sending empty string");
                    values_changed = true;
                }

                // Stored as the enum under "limitAdTrackingEnum" but sent under "limitAdTracking"
                // as the enum's toString.
                if (!advertisingIdStatus.equals(propertyValues.get("limitAdTrackingEnum"))) {
                    Logger.info("DeviceProperties: limitAdTracking=%s", advertisingIdStatus);
                    propertyValues.put("limitAdTrackingEnum", advertisingIdStatus);
                    deviceProps.put("limitAdTracking", advertisingIdStatus.toString());
                    values_changed = true;
                }

                // ANDROID_ID is skipped when it is null. It normally stays the same, so after the
                // first run it rarely counts as a change.
                @Nullable String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && !androidId.equals(propertyValues.get("androidId"))) {
                    propertyValues.put("androidId", androidId);
                    deviceProps.put("androidId", androidId);
                    Logger.info("DeviceProperties: androidId=%s", androidId);
                    values_changed = true;
                }

                // PROPERTIES FROM BROWSER CLASS.
                if (!StringUtils.isEmpty(userAgentString) && !userAgentString.equals(propertyValues.get("browserUserAgent"))) {
                    propertyValues.put("browserUserAgent", userAgentString);
                    deviceProps.put("browserUserAgent", userAgentString);
                    Logger.info("DeviceProperties: browserUserAgent=%s", userAgentString);
                    values_changed = true;
                }

                // On a change, the whole set of changed values goes out as one event through the
                // repository's fetchAds.
                if (values_changed) {
                    fetchAds(deviceProps);
                }

                // Cleared at the end of the background work. Until then, refreshDeviceProperties
                // calls are ignored instead of queued.
                activeTask = null;
                return null;
            }
        }
    }

    /**
     * Returns the pool, creating it only when given an Activity. For any other context it logs an
     * error and returns the existing pool, which is null if none was created before.
     */
    public final AdRegistry getInMobiPool(@NonNull Context context) {
        if (context instanceof Activity) {
            if (inMobiPool == null) {
                inMobiPool = new AdRegistry((Activity) context);
                Logger.info(LOG_TAG + " InMobi Pool initialized");
            }
        } else {
            Logger.error(LOG_TAG + "InMobi pool requires Activity Context, Can't initialize");
        }
        return inMobiPool;
    }

    /**
     * Starts a task that reports changed device properties to the server, unless one is already running.
     */
    public final void refreshDeviceProperties() {
        // Only fills this model's own field. The shared reporter keeps the user agent it was built
        // with.
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = getUserAgent(appContext);
        }
        // Relies on the constructor having created the static reporter. At least one AdsModel must
        // exist before this is called.
        DevicePropertiesReporter registry = AdsModel.deviceProperties;
        // If a task is already running, nothing happens. The run in progress reads fresh values
        // anyway.
        if (registry.activeTask == null) {
            registry.activeTask = registry.new DevicePropertiesTask();
            registry.activeTask.execute();
        }
    }


    /**
     * Sets up the caches, the prefetcher and the saved pre-positioned ids, and reads the user
     * agent. On first construction in the process it also builds the shared device-properties
     * reporter.
     */
    public AdsModel(
            @NonNull ServiceLayerConnection serviceConnection,
            @NonNull Context appContext,
            @NonNull StorageConfig storage) {
        super(serviceConnection, storage);

        this.appContext = appContext;
        adsCache = new AdActionRecorder(appContext);
        prefetcher = new ChatListAds(appContext);
        prepositionedAdIds = Alaskaki.getSetupConfig().getChatListPrepositionedAds();
        imageCache = new AdCache(this.appContext);

        // Only logs how long the user agent lookup took. The value is stored whether or not the
        // lookup succeeded.
        long startTime = System.currentTimeMillis();
        userAgent = getUserAgent(appContext);
        long endTime = System.currentTimeMillis();
        Logger.info(LOG_TAG + "Took " + (endTime - startTime) + " milliseconds to retrieve UserAgent");
        // The reporter is shared, so later constructions reuse it and do not replace its user
        // agent.
        if (deviceProperties == null) {
            deviceProperties = new DevicePropertiesReporter((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE), userAgent);
        }
    }

    /**
     * Returns an object which indicates ad actions that the user has taken, and allows callers to add to it.
     */
    public final AdActionRecorder getAdsCache() {
        return adsCache;
    }

    /**
     * @return an observable list which is filtered to the current post ads. The source of the results is lazily loaded and cached for future calls.
     */
    public final ObservableList<Promotion> getPostAds() {
        // The weak reference does not keep the list alive, so callers must hold on to the result.
        // Once it is collected, a new filtered observeAds list is built for post ads that have not
        // been shared.
        ObservableList<Promotion> list = postAdsRef.get();
        if (list == null) {
            PromotionFilter filter = new PromotionFilter();
            filter.setType(Promotion.PromotionType.Post);
            filter.setWasShared(false);
            list = observeAds(filter);
            postAdsRef = new WeakReference<>(list);
        }
        return list;
    }

    /**
     * @return an observable list of chat list Ads that are not yet shared.
     */
    public final ObservableList<Promotion> getChatListAds() {
        // Same weak caching as getPostAds, filtered to chat list promotions that have not been
        // shared.
        ObservableList<Promotion> ads = chatListAdsSourceRef.get();
        if (ads == null) {
            PromotionFilter filter = new PromotionFilter();
            filter.setType(Promotion.PromotionType.ChatList);
            filter.setWasShared(false);
            ads = observeAds(filter);
            chatListAdsSourceRef = new WeakReference<>(ads);
        }
        return ads;
    }

    /**
     * @return an observable list which is filtered to the current invite ads. The source of the results is lazily loaded and cached for future calls.
     */
    public final ObservableList<Promotion> getInviteAds() {
        // Same weak caching, filtered to invite promotions that have not been shared.
        ObservableList<Promotion> list = inviteAdsRef.get();
        if (list == null) {
            PromotionFilter filter = new PromotionFilter();
            filter.setType(Promotion.PromotionType.Invite);
            filter.setWasShared(false);
            list = observeAds(filter);
            inviteAdsRef = new WeakReference<>(list);
        }
        return list;
    }

    /**
     * Lets the server know that a chat list ad's position should be created or changed.
     *
     * @param promotionId       The promotion for which the change is requested.
     * @param orderingIndex     The new position expected for that ad.
     * @param opportunityId     The new opportunity associated with this request
     */
    public final void requestListChange(String promotionId, String orderingIndex, String opportunityId) {
        Logger.debug("Requesting list change for adId%s: orderingIndex=%s; opportunityId=%s; ",
                promotionId, orderingIndex, opportunityId);
        try {
            JSONObject event = new JSONObject();
            event.put("", promotionId);

            // TextUtils.isEmpty is also true for null, so the position object is only added when
            // an ordering index is given.
            if (!TextUtils.isEmpty(orderingIndex)) {
                JSONObject position = new JSONObject();
                position.put("orderingIndex", orderingIndex);
                event.put("position", position);
            }

            // The opportunity id is optional. positionChatListAd passes a random UUID only for
            // sync requests.
            if (!TextUtils.isEmpty(opportunityId)) {
                event.put("opportunityId", opportunityId);
            }

            // The factory takes a list of events, and this method always sends a list of one.
            List<JSONObject> evts = new ArrayList<>();
            evts.add(event);

            fetchAds(ChatListAdFactory.createRequestListChange(evts, ""));
        } catch (JSONException je) {
            // On a JSON error the request is dropped and only logged.
            Logger.error(je, "Requesting list change for SponsoredPost " + promotionId);
        }
    }

    /**
     * Starts one install attribution attempt unless one is already running or an earlier one
     * succeeded. The attempt itself waits, through a watched condition, until the platform is
     * bound.
     */
    public final void requestAttributionInstall() {
        if (attributionTask != null) {
            Logger.info("Attribution install request in progress");
        } else if (Alaskaki.getSetupConfig().hasInstallAttribution()) {
            Logger.info("Attribution install request has done already");
        } else {
            // The condition is re-checked by ConditionalMonitor. It returns false while the
            // platform is missing, and true once the platform is there, whether or not a request
            // was started.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    boolean itemIsRemoved = false;
                    Alaskaki alaskaki = Alaskaki.getInstance();

                    if (alaskaki.serviceBinder != null && alaskaki.serviceBinder.hasPlatform()) {
                        // Only a first install sends attribution. An upgrade returns true without
                        // sending anything.
                        if (Alaskaki.isFirstInstall()) {
                            attributionTask = new AttributionInstallTask();
                            // The stored referrer values can be null. sendInstallRequest leaves
                            // out any that are empty.
                            SharedPreferences prefs = Alaskaki.getDefaultPreferences();
                            String utmSource = prefs.getString("install_attribution_referrer_utm_source", null);
                            String utmCampaign = prefs.getString("install_attribution_referrer_utm_campaign", null);
                            String utmMedium = prefs.getString("install_attribution_referrer_utm_medium", null);

                            attributionTask.utmSource = utmSource;
                            attributionTask.utmCampaign = utmCampaign;
                            attributionTask.utmMedium = utmMedium;
                            // The callback fills in the originating IP only when it is non-empty,
                            // and starts the task either way.
                            attributionIpCallback = new PublicIpListener() {
                                @Override
                                public final void onComplete(String ip) {
                                    super.onComplete(ip);
                                    if (!StringUtils.isEmpty(ip)) {
                                        attributionTask.originatingIp = ip;
                                    }
                                    attributionTask.execute();
                                }
                            };
                            // Starts at -1, so if getPublicIp throws, the check below still runs
                            // the task at once without an IP.
                            int requestId = -1;
                            try {
                                requestId = Platform.getPublicIp(attributionIpCallback);
                            } catch (Exception ex) {
                                Logger.error(ex, "Attribution install request cannot get public ip");
                            }
                            // A negative request id means no IP lookup was started, so the task
                            // runs right away instead of waiting for the callback.
                            if (requestId < 0) {
                                attributionTask.execute();
                            }
                        } else {
                            Logger.info("Attribution install request was not done, but this is an upgrade");
                        }
                        itemIsRemoved = true;
                    } else {
                        Logger.info("Attribution install request cannot find platform");
                    }

                    return itemIsRemoved;
                }
            });
        }
    }

    /**
     * @return The AdvertisingId for this Device, or null if it could not be retrieved.
     */
    private AdvertisingIdClient.Info fetchAdvertisingId() {
        // A blocking lookup. Each caller in this class runs it inside doInBackground.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        } catch (IOException ex) {
            Logger.warn(ex, "AdsModel AdvertisingId could not be retrieved due to IOException");
        } catch (GooglePlayServicesRepairableException gre) {
            Logger.warn("AdsModel AdvertisingId could not be retrieved due to GooglePlayServicesRepairableException: " + gre.getMessage());
        } catch (GooglePlayServicesNotAvailableException gne) {
            Logger.warn("AdsModel AdvertisingId could not be retrieved due to GooglePlayServicesNotAvailableException: " + gne.getMessage());
        } catch (Exception e) {
            Logger.error(e, "AdsModel AdvertisingId could not be retrieved");
        } catch (Error e) {
            Logger.error(e, "AdsModel AdvertisingId could not be retrieved");
        }
        return adInfo;
    }

    /**
     * Returns null for a null context or when the web view lookup throws. A thrown lookup is also
     * counted as an unusual error when an event tracker exists.
     */
    @Nullable
    public static String getUserAgent(Context context) {
        String userAgent = null;
        if (context == null) {
            Logger.error("AdsModel: Unexpected null context");
        } else {
            try {
                userAgent = BbmWebView.getUserAgent(context);
            } catch (Exception ex) {
                Logger.error("AdsModel: Got exception when getting webView user agent: " + ex.getMessage());
                if (Alaskaki.getEventTracker() != null) {
                    Alaskaki.getEventTracker().incrementUnusualError(EventTracker.BannerError.BBMCH13683.toString());
                }
            }
        }
        return userAgent;
    }

    /**
     * Queries the adsEnabled setting from the user's globalSettings
     *
     * @return true if adsEnabled set to true, false otherwise
     */

    public final boolean isAdsEnabled() {

        // Reads the boolean "value" field of the setting, and uses false when it is missing.
        JsonSetting enableAds = getGlobalSetting("adsEnabled");
        return enableAds.data.optBoolean("value", false);
    }

    /**
     * Queries the newInvite flag from the user's globalSettings
     *
     * @return true if ads are enabled and hasNewInvite set to true, false otherwise
     */

    public final boolean hasNewInvite() {

        JsonSetting enableAds = getGlobalSetting("hasNewInvite");
        // Both flags must be true. For example, hasNewInvite true with adsEnabled false gives
        // false.
        boolean enableNewInviteAd = enableAds.data.optBoolean("value", false);
        return enableNewInviteAd && isAdsEnabled();
    }

    /**
     * Always checks file storage as well, so the ad image folders in both caches are deleted.
     */
    public final void refreshAds() {
        clearAds(true);
    }


    /**
     * Files of viewed client ads are deleted and the unviewed ads are kept. When checkFileStorages
     * is true, the ad image folders in both caches are also deleted. Then the image cache is
     * released and the pool entries are destroyed.
     */
    public final void clearAds(boolean checkFileStorages) {
        List<AdRecord> unviewedAds = new ArrayList<>();
        for (AdRecord clientAd : clientAds.getItems()) {
            if (!clientAd.viewed) {
                unviewedAds.add(clientAd);
            } else {
                deleteClientAdFiles(clientAd);
            }
        }

        if (checkFileStorages) {
            // The ads subfolder name is joined straight onto the cache directory path.
            File adImageSubfolderInExternalCache = new File(
                    Alaskaki.getInstance().getExternalCacheDir() + AdImageLoader.getAdsSubfolderName());
            if (adImageSubfolderInExternalCache.exists()) {
                AdImageLoader.deleteRecursively(adImageSubfolderInExternalCache);
            }

            File adImageSubfolderInInternalCache = new File(
                    Alaskaki.getInstance().getCacheDir() + AdImageLoader.getAdsSubfolderName());
            if (adImageSubfolderInInternalCache.exists()) {
                AdImageLoader.deleteRecursively(adImageSubfolderInInternalCache);
            }

        }

        // Clearing first and then setting only the unviewed ads leaves clientAds holding exactly
        // those ads. The clear is skipped when the list is already empty.
        if (clientAds.getItems().size() > 0) {
            clientAds.clear();
        }

        if (!unviewedAds.isEmpty()) {
            clientAds.setItems(unviewedAds);
        }

        imageCache.release();
        if (inMobiPool != null) {
            inMobiPool.destroyAll();
        }
    }

    /**
     * Treats title and body as file paths and deletes each one that is non-null. A failed delete
     * is only logged, and a null ad is ignored.
     */
    static void deleteClientAdFiles(AdRecord clientAd) {
        if (clientAd != null) {
            if (clientAd.title != null) {
                File avatar = new File(clientAd.title);
                if (avatar.delete()) {
                    Logger.debug("%sDeleted clientAd avatar file %s", LOG_TAG, clientAd.title);
                } else {
                    Logger.warn("%sFailed to delete clientAd avatar image file %s", LOG_TAG, clientAd.title);
                }
            }

            if (clientAd.body != null) {
                File coverImage = new File(clientAd.body);
                if (coverImage.delete()) {
                    Logger.debug("%sDeleted clientAd cover image file %s", LOG_TAG, clientAd.body);
                } else {
                    Logger.warn("%sFailed to delete clientAd cover image file %s", LOG_TAG, clientAd.body);
                }
            }
        }
    }

    /**
     * Runs sendInstallRequest in the background, then on the main thread saves success and clears
     * the model's task and callback references.
     */
    private final class AttributionInstallTask extends AsyncTask<Void, Void, Boolean> {
        String utmSource;
        String utmCampaign;
        String utmMedium;
        String originatingIp;

        @Override
        protected final Boolean doInBackground(Void... voids) {
            return sendInstallRequest();
        }

        @Override
        protected final void onPostExecute(Boolean isInstallComplete) {
            // Only a successful send is recorded. After a failure the fields are still cleared, so
            // a later requestAttributionInstall can start another attempt.
            if (isInstallComplete) {
                Alaskaki.getSetupConfig().markInstallAttribution();
            }
            attributionIpCallback = null;
            attributionTask = null;
        }

        /**
         * Sends the install attribution event to the Kochava server.
         */
        private Boolean sendInstallRequest() {
            // Falls back to an empty string, so "device_ua" is always present in the body.
            String userAgent = AdsModel.this.userAgent != null ? AdsModel.this.userAgent : "";
            String advertisingId = "";
            String advertisingIdTracking = "";
            String limitAdTracking = "";
            AdvertisingIdClient.Info adIdInfo = fetchAdvertisingId();
            if (adIdInfo != null) {
                advertisingId = adIdInfo.getId();
                // The two flags are opposite "0"/"1" strings. When no id info is available both
                // stay empty, so device_limit_tracking and adid are both left out.
                if (adIdInfo.isLimitAdTrackingEnabled()) {
                    advertisingIdTracking = "0";
                    limitAdTracking = "1";
                } else {
                    advertisingIdTracking = "1";
                    limitAdTracking = "0";
                }
            }
            // Joins model and release with "-Android-". For example, model "ABC" and release "10"
            // give "ABC-Android-10".
            final String device_ver = Build.MODEL + "-" + "Android" + "-" + Build.VERSION.RELEASE;
            HttpURLConnection connection = null;
            OutputStreamWriter outSteam = null;
            java.net.URL requestUrl;

            JSONObject json = new JSONObject();
            try {
                json.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
                json.put("action", "install");
                JSONObject data = new JSONObject();

                if (!StringUtils.isEmpty(limitAdTracking)) {
                    data.put("device_limit_tracking", limitAdTracking);
                }

                data.put("device_ua", userAgent);

                JSONObject conversionData = new JSONObject();
                if (!StringUtils.isEmpty(utmCampaign)) {
                    conversionData.put("utm_campaign", utmCampaign);
                }

                if (!StringUtils.isEmpty(utmMedium)) {
                    conversionData.put("utm_medium", utmMedium);
                }

                if (!StringUtils.isEmpty(utmSource)) {
                    conversionData.put("utm_source", utmSource);
                }

                // conversion_data is left out when all three referrer values are empty.
                if (conversionData.length() != 0) {
                    data.put("conversion_data", conversionData);
                } else {
                    Logger.warn("Attribution install empty conversion_data");
                }

                if (!StringUtils.isEmpty(originatingIp)) {
                    data.put("origination_ip", originatingIp);
                } else {
                    Logger.warn("Attribution install empty origination_ip");
                }

                data.put("device_ver", device_ver);

                JSONObject device_ids = new JSONObject();
                String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // android_id is always included. adid is added only when tracking is allowed, that
                // is when advertisingIdTracking is "1".
                device_ids.put("android_id", androidId);
                if (!StringUtils.isEmpty(advertisingId) &&
                        !StringUtils.isEmpty(advertisingIdTracking) && "1".equals(advertisingIdTracking)) {
                    device_ids.put("adid", advertisingId);
                }
                data.put("device_ids", device_ids);
                json.put("data", data);

            } catch (JSONException ex) {
                Logger.error(ex, "Attribution install JSONException");
                return false;
            }
            String postBody = json.toString();
            Logger.debug("Attribution install JSON=" + postBody);

            try {
                requestUrl = new URL("https://control.kochava.com/track/json");
            } catch (MalformedURLException e) {
                Logger.error(e, "Attribution install wrong URL format");
                return false;
            }

            // Becomes true once the body is flushed and a response code is read, whatever that
            // code is.
            boolean ok = false;
            try {
                connection = (HttpURLConnection) requestUrl.openConnection();
                // 60 * 1000 ms gives a 60-second connect timeout.
                connection.setConnectTimeout(60 * 1000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.connect();

                // The body is written as UTF-8 through a 4092-byte buffer on the connection's
                // output stream.
                outSteam = new OutputStreamWriter(
                        new BufferedOutputStream(connection.getOutputStream(), 4092), "UTF-8");
                outSteam.write(postBody);
                outSteam.flush();
                Logger.info("Attribution install Done " + connection.getResponseCode());
                ok = true;

            } catch (SocketTimeoutException ex) {
                Logger.error(ex, "Attribution install request timeout exception");

            } catch (IOException ex) {
                Logger.error(ex, "Attribution install request IO exception");

            } catch (IllegalStateException ex) {
                Logger.error(ex, "Attribution install request illegal exception");

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (outSteam != null) {
                    try {
                        outSteam.close();
                    } catch (IOException e) {
                        Logger.error(e, "Attribution install request Cannot close outSteam");
                        ok = false;
                    }
                }
            }
            return ok;
        }
    }


    /**
     * Sends the registration event in the background. Its fields are set before execute, with
     * isNewUser set by the caller and ipAddress set by AttributionPublicIpListener.
     */
    public final class RegistrationTask extends AsyncTask<Void, Void, Void> {

        public boolean isNewUser;
        String ipAddress;

        @Override
        protected final Void doInBackground(Void... params) {
            return sendRegistration();
        }

        private Void sendRegistration() {
            // adTracking is "1" when tracking is allowed and "0" when limited. Both strings stay
            // empty when no id info could be fetched.
            String adId = "";
            String adTracking = "";
            AdvertisingIdClient.Info adIdInfo = fetchAdvertisingId();
            if (adIdInfo != null) {
                adId = adIdInfo.getId();
                if (adIdInfo.isLimitAdTrackingEnabled()) {
                    adTracking = "0";
                } else {
                    adTracking = "1";
                }
            }

            HttpURLConnection connection = null;
            OutputStreamWriter outSteam = null;
            java.net.URL requestUrl;

            JSONObject json = new JSONObject();
            try {
                json.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
                JSONObject event = new JSONObject();
                event.put("event_name", "registration");
                JSONObject eventdata = new JSONObject();
                // event_data is a JSON array written out as a string. For example, isNewUser true
                // gives "[{\"newuser\":true}]".
                eventdata.put("newuser", isNewUser);
                JSONArray eventArray = new JSONArray();
                eventArray.put(eventdata);
                event.put("event_data", eventArray.toString());
                JSONObject device_ids = new JSONObject();
                // With an advertising id, adid and the tracking flag are sent even when tracking
                // is limited. Without one, android_id is sent instead.
                if (!StringUtils.isEmpty(adId) && !StringUtils.isEmpty(adTracking)) {
                    device_ids.put("adid", adId);
                    event.put("advertiser_tracking_enabled", adTracking);
                } else {
                    final String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    device_ids.put("android_id", androidId);
                }
                json.put("device_id", device_ids);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(event);
                json.put("data", jsonArray);
                // The IP is optional and is only added when the callback delivered a non-empty
                // one.
                if (!StringUtils.isEmpty(ipAddress)) {
                    json.put("ip_address", ipAddress);
                }
            } catch (JSONException ex) {
                Logger.error(ex, "Attribution Registration JSONException");
                return null;
            }
            String postBody = json.toString();
            Logger.info("Attribution Registration isNewUser " + isNewUser);
            try {
                requestUrl = new URL("");
            } catch (MalformedURLException e) {
                Logger.error(e, "Attribution Registration wrong URL format");
                return null;
            }

            // Same POST steps as the install request, but the outcome is only logged and no result
            // is returned.
            try {
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setConnectTimeout(60 * 1000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.connect();

                outSteam = new OutputStreamWriter(
                        new BufferedOutputStream(connection.getOutputStream(), 4092), "UTF-8");
                outSteam.write(postBody);
                outSteam.flush();
                Logger.info("Attribution Registration Done " + connection.getResponseCode());

            } catch (SocketTimeoutException ex) {
                Logger.error(ex, "Attribution Registration request timeout exception");

            } catch (IOException ex) {
                Logger.error(ex, "Attribution Registration request IO exception");

            } catch (IllegalStateException ex) {
                Logger.error(ex, "Attribution Registration request illegal exception");

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (outSteam != null) {
                    try {
                        outSteam.close();
                    } catch (IOException e) {
                        Logger.error(e, "Attribution Registration request Cannot close outSteam");
                    }
                }

            }
            // Clearing both references at the end of a finished run lets outside code set up a new
            // registration.
            registrationIpCallback = null;
            registrationTask = null;
            return null;
        }
    }

    /**
     * Returns true if the chat list ads setting and feature toggle are enabled.
     *
     * @throws ObservableException if the globalSetting is not ready yet.
     */
    public final boolean isChatListAdsEnabled() throws ObservableException {
        // Backed by the computed value below, which is false until both settings are known.
        return chatListAdsEnabled.get();
    }

    /**
     * Returns true if the global settings have arrived, and if the chatlist ads list is loaded as well.
     *
     * @throws ObservableException if the globalSetting is not ready yet.
     */
    public final boolean isChatListAdsReady() throws ObservableException {
        return chatListAdsReady.get();
    }

    /**
     * Tell the server that the chatlist ad with the given id should be pre-positioned at the requested position.
     *
     * @param ad            The ad to show
     * @param orderingIndex The ordering index for client.
     */
    public final void positionChatListAd(@NonNull Promotion ad, String orderingIndex, boolean requestSync) {
        // A sync request gets a random UUID as its opportunity id. A non-sync request gets no
        // opportunity id and is instead remembered in the pre-positioned set.
        String uuid = null;
        if (requestSync) {
            uuid = UUID.randomUUID().toString();
        }
        requestListChange(ad.id, orderingIndex, uuid);
        Logger.debug(LOG_TAG + "Position ChatList: adId:" + ad.id + ", orderingIndex:" + orderingIndex + ", sendImmediately:" + requestSync);

        if (requestSync) {
            // Only sync requests are recorded as inserted at once, in the Banner context.
            AdActionRecorder.recordInsertedAction(ad, EventFactory.TrackAd.AdContext.Banner, true);
        } else {
            // Pruning needs the chat list ads to be loaded. ObservableException is not declared
            // here, so it is unchecked and propagates to the caller.
            if (isChatListAdsReady()) {
                // chat list ad from server may have expired at this point
                List<String> removed = new ArrayList<>();
                // Each saved id is compared with every current chat list promotion, and ids with
                // no match are collected as expired.
                for (String adId : prepositionedAdIds) {
                    boolean isExpired = true;
                    for (Promotion chatListAd : getChatListAds().getItems()) {
                        if (chatListAd.id.equals(adId)) {
                            isExpired = false;
                            break;
                        }
                    }
                    if (isExpired) {
                        Logger.debug(LOG_TAG + "Position ChatList: remove chat list ad " + adId + " from pre-positioned list since it is removed");
                        removed.add(adId);
                    }
                }

                // Removed after the loop, because removing during iteration over the set would
                // break the iteration.
                prepositionedAdIds.removeAll(removed);
            }

            // Adding to a set ignores an id that is already present. The whole set is saved again
            // each time.
            prepositionedAdIds.add(ad.id);
            Alaskaki.getSetupConfig().setChatListPrepositionedAds(prepositionedAdIds);
        }
    }

    /**
     * Gives the position to the first chat list ad whose insertPosition is still 0, and records it
     * as inserted. Returns false when every ad is already positioned or the list is empty.
     */
    public final boolean insertPositionedAd(long position) {
        boolean inserted = false;
        List<AdRecord> ads = chatListAds.getItems();
        for (int i = 0, chatListAdsSize = ads.size(); i < chatListAdsSize; i++) {
            // Look to insert this ad into an un-inserted position.  Return only after inserting.
            AdRecord possibleAdToInsert = ads.get(i);
            if (possibleAdToInsert.insertPosition == 0) {
                possibleAdToInsert.insertPosition = position;
                // The same item is written back through set so that the list registers the change
                // for its observers.
                chatListAds.set(i, possibleAdToInsert);
                inserted = true;

                AdActionRecorder.recordInserted(possibleAdToInsert, true);
                Logger.debug("ChatList ads - Successfully positioned ClientAd: %s at position %d", possibleAdToInsert.adId, position);
                return inserted;
            }
        }
        Logger.info("ChatList ads - Missed ad insert opportunity position=%d since no clientAd unordered in cache", position);
        return inserted;
    }

    /**
     * Checks for an ad to pre-position in chat list ads
     */
    public final boolean prefetchChatListAds(boolean isLowEnergyDevice) {
        // Passes straight to the prefetcher, which decides whether an ad can be positioned.
        return prefetcher.positionAds(isLowEnergyDevice);
    }

    /**
     * True prefetches at once. False only asks the prefetcher to prefetch later.
     */
    public final void clearPrefetchAds(boolean isSafeToPrefetchRequest) {
        ChatListAds chatListAds = prefetcher;
        Logger.debug("Prefetch chatlist ads safe to clear ads %b", isSafeToPrefetchRequest);
        if (isSafeToPrefetchRequest) {
            chatListAds.prefetchAds();
        } else {
            chatListAds.requestPrefetch();
        }
    }

    /**
     * Tells the prefetcher whether the chat list screen is showing.
     */
    public final void setPrefetchEnabled(boolean onScreen) {
        prefetcher.onChatListScreen = onScreen;
    }

    /**
     * Set while chat list ads wait to be placed in the list; the list clears it when it places
     * them.
     */
    public final void setAdsPending(boolean pending) {
        adsPending = pending;
    }

    /**
     * For a non-null ad: starts the prefetcher's cool-off, tears down a native ad payload by
     * removing its listeners, unregistering its view and destroying it, deletes the ad's files,
     * and removes it from chatListAds.
     */
    public final void discardClientAd(AdRecord ad) {
        if (ad != null) {
            prefetcher.startCoolOff();
            Object payload = ad.payload;
            if (ad.payload instanceof com.facebook.ads.NativeAd) {
                com.facebook.ads.NativeAd facebookAd = (com.facebook.ads.NativeAd) ad.payload;
                facebookAd.setAdListener(null);
                facebookAd.setImpressionListener(null);
                facebookAd.unregisterView();
                facebookAd.destroy();
            }
            deleteClientAdFiles(ad);
            chatListAds.remove(ad);
        }
    }

    /**
     * Starts the cool-off before sending the hide event, so the prefetcher does not bring an ad
     * back right away.
     */
    public final void hideChatListAd(Promotion ad) {
        if (ad == null) {
            Logger.error("%sCannot be hidden a chatList ad that is null.", LOG_TAG);
        } else {
            prefetcher.startCoolOff();
            fetchAds(ChatListAdFactory.createHideAd(EventFactory.HideAd.HideAdContext.Banner, ad.id));
        }
    }

    /**
     * Fetches the minChatsRequired setting if present.
     * The minChatsRequired indicates minimum number of chats required to be in a user's ChatList, after which ads will start to be shown.
     *
     * @return the value of the minChatsRequired setting, or the default value of 1 if not present or if negative.
     */
    public final int getMinChatsRequired() {
        // The setting is only parsed when its state is YES. Zero is accepted, and a negative value
        // falls back to 1.
        int minChatsRequired = 1;
        @Nullable JsonSetting server_settings = getGlobalSetting("adUISettings");
        if (server_settings.state == TriState.YES) {
            JSONObject aduiSettings = server_settings.parseValue();
            minChatsRequired = aduiSettings.optInt("minChatsRequired", 1);
            if (minChatsRequired < 0) {
                Logger.warn("%sInvalid value for %s using default %d", LOG_TAG, "minChatsRequired", 1);
                minChatsRequired = 1;
            }
        }
        return minChatsRequired;
    }

    /**
     * Fetches the chat frequency (chatFreq) used for calculating relative insert positions of chat list ads.
     * There will be one ad for every "chatFreq" number of chats in the user's ChatList.
     *
     * @return the value of the chatFreq setting or the default value of 4 if not present or if <= 0.
     */
    public final int getChatFrequency() {
        // Non-positive values fall back to 4, because a frequency of 0 cannot space out ads.
        int chatFreq = 4;
        @Nullable JsonSetting server_settings = getGlobalSetting("adUISettings");
        if (server_settings.state == TriState.YES) {
            JSONObject aduiSettings = server_settings.parseValue();
            chatFreq = aduiSettings.optInt("chatFreq", 4);
            if (chatFreq <= 0) {
                Logger.warn("%sInvalid value for %s using default %d", LOG_TAG, "chatFreq", 4);
                chatFreq = 4;
            }
        }
        return chatFreq;
    }

    /**
     * Fetches the 'firstChatListInsertPos' setting.
     * The first insert position indicates the ChatList position at which an ad insert can be tried.
     *
     * @return the value of the 'firstChatListInsertPos' setting, or 2 if not present or if <= 0.
     */
    public final int getFirstInsertPosition() {
        // Any value of 0 or below becomes 2, so the result is always at least 1.
        int firstInsertPos = 2;
        @Nullable JsonSetting server_settings = getGlobalSetting("adUISettings");
        if (server_settings.state == TriState.YES) {
            JSONObject aduiSettings = server_settings.parseValue();
            firstInsertPos = aduiSettings.optInt("firstChatListInsertPos", 2);
            if (firstInsertPos <= 0) {
                Logger.warn("%sInvalid value for %s using default %d", LOG_TAG, "firstChatListInsertPos", 2);
                firstInsertPos = 2;
            }
        }
        return firstInsertPos;
    }

    /**
     * Calculates the next relative position for the chat list insertion given the current position and the
     * 'minChatsRequired' and 'firstChatListInsertPos' settings.
     *
     * @param currentPos the position from which we want to calculate the next insert chatlist position
     * @return the next relative position for chat list insertion for the current position
     * <p>
     * If the current position is greater than or equal to minChatsRequired and below the first insert position, the next insert position is the next position.
     * Otherwise the next insert position is the first insert position.
     */
    public final int getNextInsertPosition(int currentPos) {
        // With first=2 and min=1: currentPos 1 gives 2, and currentPos 0 or 5 give 2. With min=0,
        // currentPos 0 gives 1, and a pinned header then pushes that to 2.
        int nextPos;
        int firstInsertPos = getFirstInsertPosition();
        int minChatsRequired = getMinChatsRequired();
        nextPos = ((currentPos >= minChatsRequired) && (currentPos < firstInsertPos)) ?
                currentPos + 1   //add another ad up to first insert position
                :
                firstInsertPos;

        // A pinned header takes the first slot, so a position at or below the minimum moves down
        // by one.
        if (nextPos <= getMinPosition() && Alaskaki.getDataModel().hasPinnedHeader()) {
            nextPos += 1;
        }

        return nextPos;
    }

    /**
     * @return the minimum position to insert an ad in the chat list, for now it's just set to 1 meaning index 0 or the first position shall never have an ad
     */
    public static int getMinPosition() {
        return 1;
    }

    /**
     * Removes the given ad from the pre-positioned list and stores the updated list.
     *
     * @param adId The id of the ad to be removed
     */
    public final void removePrepositionedAd(@NonNull String adId) {
        // The set is only saved when the id was actually present.
        if (prepositionedAdIds.contains(adId)) {
            Logger.debug(LOG_TAG + "Remove chat list ad " + adId + " from pre-positioned list");
            prepositionedAdIds.remove(adId);
            Alaskaki.getSetupConfig().setChatListPrepositionedAds(prepositionedAdIds);
        }
    }

    /**
     * Requests a prefetch ad. When forceSync is set, a queued prefetched ad is served instead if there is one.
     */
    public final void requestPrefetchAd(boolean forceSync) {
        // Without forceSync the request always goes ahead. With forceSync it goes ahead only when
        // shouldRequestAd found no queued ad, and that call has already served any ad it found.
        if (!forceSync || shouldRequestAd()) {
            Logger.debug("Requesting Prefetch Ad");
            if (prefetchHelper != null) {
                AdSlot adSlot = prefetchHelper;
                if (adSlot.link != null && adSlot.link.isSatisfied()) {
                    UiUtils.isAlwaysDisabled();
                }
                Logger.debug("Requesting Default Server prefetch Ad");
                // Uses the slot's activity when a prefetch slot exists, and otherwise the
                // application instance.
                UiUtils.clearSessionData(adSlot.activityRef.get());
            } else {
                UiUtils.clearSessionData(Alaskaki.getInstance());
            }
        }
    }

    /**
     * Serves a queued prefetched ad if there is one.
     *
     * @return true if no prefetched ad was available and a new ad should be requested
     */
    public final boolean shouldRequestAd() {
        // Serves at most one queued ad per call, moving it into clientAds, and returns false in
        // that case.
        boolean shouldRequestAd = false;
        if (!prefetchedAds.isEmpty()) {
            clientAds.add(prefetchedAds.poll());
            Logger.debug("Serving prefetched ad.");
        } else {
            Logger.debug("Should proceed to request Ad");
            shouldRequestAd = true;
        }
        return shouldRequestAd;
    }

    /**
     * The base callback only logs whether the IP was empty, never the IP itself. Subclasses call
     * super first and then act on the value.
     */
    public class PublicIpListener implements Platform.PublicIpCallback {
        @Override
        public void onComplete(String ip) {
            Logger.info("Attribution request public ip received which is " + (!StringUtils.isEmpty(ip) ? "not " : "") + "empty");
        }
    }

    // Backs isChatListAdsReady(); true if chat list ads can be positioned.
    private final ComputedValue<Boolean> chatListAdsReady = new ComputedValue<Boolean>() {
        @Override
        protected Boolean compute() throws ObservableException {
            // True only when all three global settings have left the MAYBE state and the chat list
            // promotion list is not pending. Calling getChatListAds may build that list.
            boolean allNotReady = getGlobalSetting("adsEnabled").state != TriState.MAYBE &&
                    getGlobalSetting("enableChatListAds").state != TriState.MAYBE &&
                    getGlobalSetting("adUISettings").state != TriState.MAYBE &&
                    !getChatListAds().isPending();
            if (!allNotReady) {
                Logger.debug("ChatList ads are not ready yet");
            }
            return allNotReady;
        }
    };

    // Backs isChatListAdsEnabled(); true if the user should see chat list ads.
    private final ComputedValue<Boolean> chatListAdsEnabled = new ComputedValue<Boolean>() {
        @Override
        protected Boolean compute() throws ObservableException {
            // Stays false while either setting is still MAYBE. Once both are known, both "value"
            // flags must be true.
            boolean enabled = false;
            JsonSetting enableChatListAdsSetting = getGlobalSetting("enableChatListAds");
            JsonSetting adsEnabledSetting = getGlobalSetting("adsEnabled");
            if (enableChatListAdsSetting.state != TriState.MAYBE && adsEnabledSetting.state != TriState.MAYBE) {
                boolean enableChatListAds = enableChatListAdsSetting.data.optBoolean("value", false);
                boolean adsEnabled = adsEnabledSetting.data.optBoolean("value", false);
                enabled = adsEnabled && enableChatListAds;
                if (!enabled) {
                    Logger.debug("ChatList ads are not enabled.");
                }
            }
            return enabled;
        }
    };

}
