/*
 * Helpers for a store and web-service feature: they build query parameters describing the device,
 * keep collection ids in a SharedPreferences string set named by COLLECTIONS_TO_SPLAT, look up
 * collections, start store, sticker-pack and service web-view activities, and set WebView cookies.
 * In navigateToService, the saved service-details JSON is parsed into WebApp objects and the url
 * is screened by isInvalidUrl. Then matchService picks the first matching service into a
 * ServiceMatch, and buildServiceIntent turns that match into an intent. saveCollectionsToSplat
 * adds ids to the shared string set and openStickerPacks removes "stickerpacks" from it. The
 * static resolution string is shared state that the first addDeviceParams call fills.
 */
package com.norvanor.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.chat.StoreCollection;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils.ServiceMatch.MatchType;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivity;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.activities.StoreContentActivity;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class StoreUtils {
    /**
     * Name of the string set in the default preferences that holds collection ids;
     * saveCollectionsToSplat adds to it and removeFromStringSet takes entries out.
     */
    public static final String COLLECTIONS_TO_SPLAT = "collections_to_splat";
    /**
     * Preference key for the latest store content time seen by saveCollectionsToSplat; 0 means
     * none stored yet.
     */
    public static final String KEY_STORE_CONTENT_TIME = "store_content_time";
    /**
     * Preference key that receives the previously stored content time whenever
     * KEY_STORE_CONTENT_TIME is replaced.
     */
    public static final String KEY_STORE_CURRENT_SPLAT_TIME = "store_current_splat_time";
    private static final String TAG = "StoreUtils: ";
    /**
     * Screen size text cached for the life of the process; empty until the first addDeviceParams
     * call computes it.
     */
    private static String resolution;

    public enum StoreFeature {
        VANITY_PIN,
        NO_ADS,
        PRIVACY_CONTROL,
        STICKER_CLUB,
        UNKNOWN;

        /**
         * Matching is exact and case-sensitive, so "NO_ADS" or an unlisted key gives UNKNOWN, as
         * do null and "".
         */
        public static StoreFeature fromKey(String key) {
            if (key == null || key.isEmpty()) {
                return UNKNOWN;
            }
            if ("custom_pin".equals(key)) {
                return VANITY_PIN;
            }
            if ("no_ads".equals(key)) {
                return NO_ADS;
            }
            if ("timed_retract".equals(key)) {
                return PRIVACY_CONTROL;
            }
            if ("sticker_club".equals(key)) {
                return STICKER_CLUB;
            }
            return UNKNOWN;
        }
    }

    /**
     * Appends country (lower-cased with Locale.US), platform, lang, an optional carrier and
     * resolution to the builder in that order; country and carrier are left out when no value is
     * found.
     */
    public static void addDeviceParams(Uri.Builder builder) {
        String country = Alaskaki.getDataModel().presenceModel.getCountryCode(true);
        if (country != null) {
            builder.appendQueryParameter("country", country.toLowerCase(Locale.US));
        }
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("lang", Alaskaki.getInstance().getResources().getConfiguration().locale.toString());
        String carrier = null;
        TelephonyManager telephonyManager = (TelephonyManager) Alaskaki.getInstance().getApplicationContext().getSystemService("phone");
        // An operator string shorter than 3 characters is dropped.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // Either exception is logged and carrier stays null, so the CDMA step below or the
            // empty check later decides the outcome.
            try {
                String operator = telephonyManager.getSimOperator();
                if (operator == null || operator.length() >= 3) {
                    carrier = operator;
                }
            } catch (NullPointerException e) {
                Logger.error(e, "SimOperator is null", new Object[0]);
            } catch (NumberFormatException e2) {
                Logger.error(e2, "Cannot parse SIM", new Object[0]);
            }
        }
        // On CDMA phones the value found here replaces the SIM operator. If
        // a reflection step fails, the SIM operator value is kept.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            // Roaming phones, or phones without coarse location permission, read the home operator
            // system property by reflection; the rest use the CDMA system id of the current cell.
            if (telephonyManager.isNetworkRoaming() || !PermissionUtils.hasPermission(Alaskaki.getInstance(), "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                    // Whatever the reflective call returns replaces carrier, so an empty result
                    // leads to no carrier parameter at all.
                    carrier = (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{"ro.cdma.home.operator.numeric"});
                } catch (ClassNotFoundException e3) {
                    Logger.error(e3);
                } catch (NoSuchMethodException e4) {
                    Logger.error(e4);
                } catch (IllegalAccessException e5) {
                    Logger.error(e5);
                } catch (IllegalArgumentException e6) {
                    Logger.error(e6);
                } catch (InvocationTargetException e7) {
                    Logger.error(e7);
                }
            } else {
                // Only a CdmaCellLocation with a system id other than -1 changes carrier; a null
                // location, an id of -1 or another location type is logged and the earlier value
                // stays.
                CellLocation cellLocation = telephonyManager.getCellLocation();
                if (cellLocation == null) {
                    Logger.error("getCellLocation() returns null", new Object[0]);
                } else if (cellLocation instanceof CdmaCellLocation) {
                    int systemId = ((CdmaCellLocation) cellLocation).getSystemId();
                    if (systemId != -1) {
                        carrier = String.valueOf(systemId);
                    } else {
                        Logger.error("CDMA getSystemId() returns unknown", new Object[0]);
                    }
                } else {
                    Logger.error("CDMA cast failed by getCellLocation() returns %s type", cellLocation.getClass().toString());
                }
            }
        }
        // Null and empty carriers are both skipped here.
        if (!TextUtils.isEmpty(carrier)) {
            builder.appendQueryParameter("carrier", carrier);
        }
        // The smaller side is written first, so a 1920 by 1080 landscape display and its portrait
        // form both give "1080x1920"; on 4.2 and later getRealSize reports the full display rather
        // than the app area.
        if (TextUtils.isEmpty(resolution)) {
            Display display = ((WindowManager) Alaskaki.getInstance().getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            if (UiUtils.isJellyBeanMr1OrLater()) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            resolution = String.format(Locale.US, "%sx%s", new Object[]{Integer.valueOf(Math.min(point.x, point.y)), Integer.valueOf(Math.max(point.x, point.y))});
        }
        builder.appendQueryParameter("resolution", resolution);
    }

    /**
     * Returns false for null preferences, an empty match or set name, or a set that was never
     * stored; otherwise plain membership of match.
     */
    public static boolean isInStringSet(SharedPreferences storedPrefs, String match, String setName) {
        if (storedPrefs == null || TextUtils.isEmpty(match) || TextUtils.isEmpty(setName)) {
            return false;
        }
        Set<String> splatSet = storedPrefs.getStringSet(setName, null);
        return splatSet != null && splatSet.contains(match);
    }

    /**
     * The stored set is copied before removal because a set returned by getStringSet must not be
     * changed in place; nothing is written when the entry is absent, and apply saves
     * asynchronously.
     */
    public static void removeFromStringSet(SharedPreferences storedPrefs, String matchString, String stringSetName) {
        if (storedPrefs != null && !TextUtils.isEmpty(matchString) && !TextUtils.isEmpty(stringSetName)) {
            Set<String> stringSet = storedPrefs.getStringSet(stringSetName, null);
            if (stringSet != null) {
                Set<String> cleanStringSet = new HashSet<>(stringSet);
                if (cleanStringSet.contains(matchString)) {
                    cleanStringSet.remove(matchString);
                    SharedPreferences.Editor editor = storedPrefs.edit();
                    if (editor != null) {
                        editor.putStringSet(stringSetName, cleanStringSet);
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first item whose id equals collectionId; items with a null id are
     * skipped, and a null list, an empty id or no hit gives null.
     */
    public static StoreCollection findById(List<StoreCollection> itemList, String collectionId) {
        if (!(itemList == null || TextUtils.isEmpty(collectionId))) {
            for (StoreCollection item : itemList) {
                if (item.id != null && item.id.equals(collectionId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Scans the data model's contacts list; a null collectionId never equals an id, so it gives
     * null, as does no match.
     */
    public static StoreCollection findStoreItem(String collectionId) {
        for (StoreCollection storeCollection : Alaskaki.getDataModel().getContacts().get()) {
            if (storeCollection.id != null && storeCollection.id.equals(collectionId)) {
                return storeCollection;
            }
        }
        return null;
    }

    /**
     * Does nothing for an empty collectionId; the name extra is added only when non-empty, and the
     * content type is always STICKER_PACK.
     */
    public static void openStoreContent(Context context, String collectionName, String collectionId) {
        if (!TextUtils.isEmpty(collectionId)) {
            Intent starter = new Intent(context, StoreContentActivity.class);
            starter.putExtra("type", AppLinksFragment.ContentType.STICKER_PACK);
            if (!TextUtils.isEmpty(collectionName)) {
                starter.putExtra("collectionName", collectionName);
            }
            starter.putExtra("collectionId", collectionId);
            context.startActivity(starter);
        }
    }

    /**
     * The "stickerpacks" entry is removed from the splat set only after startActivityForResult
     * returns without throwing; either failure is logged and nothing is removed.
     */
    public static void openStickerPacks(Activity activity, int requestCode, String targetFriendHashId) {
        if (activity == null) {
            Logger.error("Unexpected null activity, not going to open stickers packs", new Object[0]);
            return;
        }
        try {
            activity.startActivityForResult(StickerPackListActivity.createIntent(activity, targetFriendHashId), requestCode);
            removeFromStringSet(Alaskaki.getDefaultPreferences(), "stickerpacks", COLLECTIONS_TO_SPLAT);
        } catch (IllegalStateException e) {
            Logger.error(e, "Failed to open stickers packs", new Object[0]);
        } catch (ActivityNotFoundException e2) {
            Logger.warn(e2, "Failed to navigate to store content activity", new Object[0]);
        }
    }

    /**
     * Returns true only when an intent was built and started; an empty url, a null context, no
     * saved service details, an invalid url or no matching service each lead to false after
     * logging.
     */
    public static boolean navigateToService(String url, Context context, PreferenceStore preferenceStore, String source) {
        Intent data = null;
        String invocationBaseUrl = null;
        boolean started = false;
        if (TextUtils.isEmpty(url)) {
            Logger.error("Navigate to internal WebView: Failed to navigate to service webview, the url should not be null", new Object[0]);
        } else if (context == null) {
            Logger.error("Navigate to internal WebView: Failed to navigate to internal service webview, context should not be null", new Object[0]);
        } else {
            String serviceDetailsJsonDataStr = preferenceStore.getServicesDetails();
            if (TextUtils.isEmpty(serviceDetailsJsonDataStr)) {
                Logger.debug("No service details saved. Not able to identify if %s is a service invocation url", url);
            } else {
                List<WebApp> apps = new ArrayList<>();
                // If parsing fails part way, the services read before the bad entry stay in apps
                // and are still matched.
                try {
                    JSONArray serviceDetailsJsonArray = new JSONArray(serviceDetailsJsonDataStr);
                    for (int index = 0; index < serviceDetailsJsonArray.length(); index++) {
                        WebApp webApp = new WebApp();
                        webApp.populate(serviceDetailsJsonArray.getJSONObject(index));
                        apps.add(webApp);
                    }
                } catch (JSONException e) {
                    Logger.error(e, "Navigate to internal WebView: Not able to identify if is a service invocationUrl.", new Object[0]);
                }
                if (isInvalidUrl(url, context, apps)) {
                    Logger.error(TAG + " clicked url " + url + " is invalid, returning null ", new Object[0]);
                } else {
                    ServiceMatch match = matchService(apps, url);
                    if (match.url == null) {
                        Logger.info(TAG + " clicked url " + url + " has not found a matched service, returning null ");
                    } else {
                        String stateCookie;
                        // Service urls need a state cookie; when none can be built, the match is
                        // reset to a plain EXACT open of the invocation url with both list flags
                        // false, so the intent below is built with autoInvoke false.
                        if (match.isServiceUrl) {
                            stateCookie = WebApp.buildStateCookie(match.app.getUuid(), match.app.invocationUrl);
                            if (stateCookie == null) {
                                // Fall back to opening the plain invocation url
                                match.url = match.app.invocationUrl;
                                match.matchType = MatchType.EXACT;
                                match.isServiceUrl = false;
                                match.urlListMatch = Boolean.valueOf(false);
                                match.hostListMatch = Boolean.valueOf(false);
                            } else {
                                // The base url is passed on only when a state cookie exists;
                                // otherwise it stays null.
                                invocationBaseUrl = match.app.getInvocationBaseUrl();
                            }
                        } else {
                            stateCookie = null;
                        }
                        // autoInvoke is true when the clicked url is in the deep-link list or the
                        // match came from a trusted or auth host; the intent is built without
                        // being started, and source is the final argument.
                        data = buildServiceIntent(context, match.url, match.app.displayName, match.app.isAdvancedWeb(), match.matchesHostList(url) || match.matchType == MatchType.PREFIX, false, invocationBaseUrl, stateCookie, false, source);
                    }
                }
                if (data != null) {
                    context.startActivity(data);
                    started = true;
                } else {
                    Logger.error(TAG + " navigateToServiceByHost returned null intent for clicked url " + url + " fast oauth enabled " + RemoteConfig.getInstance().getBoolean("enable_fast_oauth") + " returning false", new Object[0]);
                }
            }
        }
        return started;
    }

    /**
     * Returns true to reject: an empty url, a null context, no parsed services, a url the URL
     * class cannot parse (for instance one with no protocol) or one with an empty host such as a
     * file url.
     */
    private static boolean isInvalidUrl(String url, Context context, List<WebApp> apps) {
        String host;
        if (TextUtils.isEmpty(url)) {
            Logger.error("Navigate to internal WebView: Failed to navigate to service webview, the url should not be null", new Object[0]);
            return true;
        } else if (context == null) {
            Logger.error("Navigate to internal WebView: Failed to navigate to internal service webview, context should not be null", new Object[0]);
            return true;
        } else if (apps.isEmpty()) {
            Logger.debug("No service details saved. Not able to identify if %s is a service invocation url", url);
            return true;
        } else {
            try {
                host = new URL(url).getHost();
            } catch (MalformedURLException e) {
                Logger.debug(e, "Navigate to internal WebView: Skip checking if %s is a service invocationUrl. Not a valid url.", url);
                return true;
            }
            if (!TextUtils.isEmpty(host)) {
                return false;
            }
            Logger.debug("Navigate to internal WebView: Skip checking if %s is a service invocationUrl. Not able to find the host.", url);
            return true;
        }
    }

    // Returns the first service whose urls match the clicked url
    private static ServiceMatch matchService(List<WebApp> serviceDetailsList, String url) {
        // One ServiceMatch is reused across services; its fields are reset each pass so data from
        // a skipped service does not leak. If nothing matches, url is null, and matchType is NONE.
        ServiceMatch match = new ServiceMatch();
        for (WebApp serviceDetails : serviceDetailsList) {
            match.app = null;
            match.isServiceUrl = false;
            match.urlListMatch = null;
            match.hostListMatch = null;
            match.url = null;
            match.matchType = MatchType.NONE;
            if (!URLUtil.isValidUrl(serviceDetails.invocationUrl)) {
                Logger.error("%sThe service details invocation url should not be empty: %s", TAG, serviceDetails.toString());
                continue;
            }
            match.app = serviceDetails;
            // Checks run in priority order: auth url (fast OAuth only), then invocation url, then
            // alternate urls and deep-link urls (both fast OAuth only), then a trusted or auth
            // host of the clicked url.
            if (match.app.isFastOauthEnabled() && url.equals(match.app.authUrl)) {
                match.matchType = MatchType.HOST;
            } else if (url.equals(match.app.invocationUrl)) {
                match.matchType = match.app.isFastOauthEnabled() ? MatchType.ALIAS : MatchType.EXACT;
            } else {
                if (match.app.isFastOauthEnabled() && match.urlListMatch == null) {
                    WebApp app = match.app;
                    match.urlListMatch = !TextUtils.isEmpty(url) && app.altUrls != null && !app.altUrls.isEmpty() ? app.altUrls.contains(url) : false;
                }
                if (match.app.isFastOauthEnabled() && match.urlListMatch) {
                    match.matchType = MatchType.PATTERN;
                } else if (match.app.isFastOauthEnabled() && match.matchesHostList(url)) {
                    match.matchType = MatchType.DOMAIN;
                } else {
                    WebApp app = match.app;
                    String host = ServiceMatch.extractHost(url);
                    if (!TextUtils.isEmpty(host) && (app.isTrustedHost(host) || app.isAuthHost(host))) {
                        match.matchType = MatchType.PREFIX;
                    } else {
                        match.matchType = MatchType.NONE;
                    }
                }
            }
            // ALIAS, HOST and PATTERN redirect through the auth url with an empty target, DOMAIN
            // passes the clicked url as the target, EXACT opens the invocation url and PREFIX
            // opens the clicked url unchanged.
            switch (match.matchType) {
                case MatchType.EXACT:
                    match.url = serviceDetails.invocationUrl;
                    match.isServiceUrl = false;
                    break;
                case MatchType.ALIAS:
                case MatchType.HOST:
                case MatchType.PATTERN:
                    match.url = WebApp.buildStateRedirectUrl(serviceDetails.authUrl, "", serviceDetails.getUuid());
                    match.isServiceUrl = true;
                    break;
                case MatchType.DOMAIN:
                    match.url = WebApp.buildStateRedirectUrl(serviceDetails.authUrl, url, serviceDetails.getUuid());
                    match.isServiceUrl = true;
                    break;
                case MatchType.PREFIX:
                    match.url = url;
                    match.isServiceUrl = false;
                    break;
                // This continue moves on to the next service and skips the break below; the breaks
                // inside the cases only leave the switch.
                default:
                    continue;
            }
            // Reached only for a real match, so the loop stops at the first matching service in
            // list order.
            break;
        }
        return match;
    }

    /**
     * Builds and starts the web view at once with autoInvoke false and isAdvance true, passing
     * invocationToken through.
     */
    public static void openServiceWebView(Context context, String url, String title, boolean showTitle, String invocationBaseUrl, String stateCookie, String invocationToken) {
        buildServiceIntent(context, url, title, showTitle, false, true, invocationBaseUrl, stateCookie, true, invocationToken);
    }

    /**
     * The showTitle flag is passed for two parameters of getStartIntent; the intent is returned
     * whether or not it was started, and it is started only when startActivity is true and it is
     * non-null.
     */
    private static Intent buildServiceIntent(Context context, String url, String title, boolean showTitle, boolean autoInvoke, boolean isAdvance, String invocationBaseUrl, String stateCookie, boolean startActivity, String invocationToken) {
        Uri uri = Uri.parse(url);
        // Urls without a scheme are opened over https
        Uri targetUri = TextUtils.isEmpty(uri.getScheme()) ? Uri.parse("https://" + url) : uri;
        Intent intent = ServiceAdvanceWebViewActivity.getStartIntent(context, targetUri.toString(), title, showTitle, showTitle, autoInvoke, isAdvance, invocationBaseUrl, stateCookie, invocationToken);
        if (startActivity && intent != null) {
            context.startActivity(intent);
        }
        return intent;
    }

    /**
     * Ids are added only when both the stored and received times are non-zero and differ; for
     * example stored 100 and received 200 adds the ids, sets content time 200 and current splat
     * time 100.
     */
    public static void saveCollectionsToSplat(HashSet<String> collectionsToSplat, long storeContentTimeReceived) {
        if (collectionsToSplat != null && !collectionsToSplat.isEmpty()) {
            SharedPreferences defaultPreferences = Alaskaki.getDefaultPreferences();
            SharedPreferences.Editor editor = defaultPreferences.edit();
            long storeContentTimeStored = defaultPreferences.getLong(KEY_STORE_CONTENT_TIME, 0);
            // On the first call the stored time is 0, so the ids are not added, yet the received
            // time is still saved below with 0 as the splat time.
            boolean updateSplatIds = (storeContentTimeStored == 0 || storeContentTimeReceived == 0 || storeContentTimeStored == storeContentTimeReceived) ? false : true;
            Set<String> newSplatIdStringSet = new HashSet<>(defaultPreferences.getStringSet(COLLECTIONS_TO_SPLAT, new HashSet<String>()));
            if (updateSplatIds) {
                for (String collectionId : collectionsToSplat) {
                    if (!collectionId.isEmpty()) {
                        newSplatIdStringSet.add(collectionId);
                    }
                }
                editor.putStringSet(COLLECTIONS_TO_SPLAT, newSplatIdStringSet);
            }
            // The editor is applied only here; whenever updateSplatIds is true this condition is
            // true as well, so the set written above is saved with the times. A received time of 0
            // writes nothing.
            if (storeContentTimeReceived != 0 && storeContentTimeStored != storeContentTimeReceived) {
                editor.putLong(KEY_STORE_CONTENT_TIME, storeContentTimeReceived);
                editor.putLong(KEY_STORE_CURRENT_SPLAT_TIME, storeContentTimeStored);
                editor.apply();
            }
        }
    }

    /**
     * Returns false when no pairs are given or setting throws; pairs that are null or have an
     * empty url or value are skipped, and true is returned even if every pair was skipped.
     */
    @SafeVarargs
    public static boolean setCookies(Pair<String, String>... keyValuePairs) {
        if (keyValuePairs.length == 0) {
            Logger.warn("%sFailed to set the cookies - no cookies passed", TAG);
            return false;
        }
        try {
            CookieSyncManager cookieSyncManager = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the sync manager must exist before CookieManager is used, and it
                // is what pushes the cookies to storage afterwards.
                cookieSyncManager = CookieSyncManager.createInstance(Alaskaki.getInstance());
            }
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            for (Pair<String, String> pair : keyValuePairs) {
                if (!(pair == null || TextUtils.isEmpty((CharSequence) pair.first) || TextUtils.isEmpty((CharSequence) pair.second))) {
                    Logger.debug(TAG + " setting cookie with url " + ((String) pair.first), new Object[0]);
                    mCookieManager.setCookie((String) pair.first, (String) pair.second);
                }
            }
            if (cookieSyncManager != null) {
                cookieSyncManager.startSync();
            } else if (UiUtils.isLollipopOrLater()) {
                // On Lollipop and later, flush writes the cookies to persistent storage.
                mCookieManager.flush();
            }
            Logger.debug("%sFinished setting cookies successfully", TAG);
            return true;
        } catch (RuntimeException | NoClassDefFoundError e) {
            Logger.error(e, "%sFailed to set the cookies", TAG);
            return false;
        }
    }

    /**
     * Mutable result of matchService, read by navigateToService; the two Boolean list flags use
     * null to mean not yet computed.
     */
    public static final class ServiceMatch {
        WebApp app;
        String url;
        boolean isServiceUrl;
        Boolean urlListMatch;
        Boolean hostListMatch;
        /**
         * NONE is the default, so a fresh match counts as unmatched.
         */
        int matchType = MatchType.NONE;

        /**
         * Int constants from 1 to 7; copyValues hands out a clone so callers cannot change VALUES.
         */
        public static final class MatchType {
            public static final int EXACT = 1;
            public static final int ALIAS = 2;
            public static final int HOST = 3;
            public static final int PATTERN = 4;
            public static final int DOMAIN = 5;
            public static final int PREFIX = 6;
            public static final int NONE = 7;
            private static final int[] VALUES = new int[]{EXACT, ALIAS, HOST, PATTERN, DOMAIN, PREFIX, NONE};

            public static int[] copyValues() {
                return (int[]) VALUES.clone();
            }

            protected MatchType() {
            }
        }

        /**
         * Caches the first answer, so a later call with a different url returns the cached value;
         * the check is an exact lookup in the app's deep-link list, and app must be set before the
         * first call.
         */
        public final boolean matchesHostList(String url) {
            if (this.hostListMatch == null) {
                WebApp webApp = this.app;
                this.hostListMatch = !TextUtils.isEmpty(url) && webApp.deepLinkUrls != null && !webApp.deepLinkUrls.isEmpty() ? webApp.deepLinkUrls.contains(url) : false;
            }
            return this.hostListMatch;
        }

        /**
         * Gives null when the URL class cannot parse the url, including an unknown protocol, after
         * printing the stack trace.
         */
        static String extractHost(String url) {
            try {
                return new URL(url).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
