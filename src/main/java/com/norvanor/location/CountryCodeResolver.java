/*
 * Resolves the device's country code and reports the device location to the server through the
 * data model. reportLocation waits for the global locationReporting setting, copies its
 * displacement and interval into the fields, then connects the API client. onConnected reads the
 * last location and subscribes the listener, which stores each fix in lastLocation and sends it as
 * a ReportLocation request. getCountryCode geocodes lastLocation, either inline or in
 * CountryCodeTask, and caches the result by time and distance; when that gives nothing it falls
 * back to the SIM and then the locale. Each resolved code goes through pushCountryToCore, which
 * sends a profile change only when the code differs from the last one sent.
 */
package com.norvanor.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient.Requests;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common2.ConnectionResult;
import com.elvefen.android.gms.location.LocationAvailability;
import com.elvefen.android.gms.location.LocationListener;
import com.elvefen.android.gms.location.LocationRequest;
import com.elvefen.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class CountryCodeResolver {
    /**
     * Latest geocoding task started by getCountryCode; a running one is cancelled before a new one
     * starts, so a cancelled task does not reach onPostExecute.
     */
    private AsyncTask<Context, Void, String> countryTask;
    /**
     * Current code, written by the inline path of getCountryCode, by CountryCodeTask.onPostExecute
     * and by the SIM and locale fallbacks; set to null when location is unusable.
     */
    String countryCode;
    /**
     * Smallest movement in meters between location updates; it is 3000 until reportLocation
     * overwrites it with the setting's displacement.
     */
    float minDisplacement = 3000.0f;
    /**
     * Update interval in milliseconds; 900000 ms is 15 minutes. reportLocation replaces it with
     * sampleInterval seconds times 1000.
     */
    long reportInterval = 900000;
    /**
     * Location at which countryCode was last resolved; getCountryCode measures the distance from
     * it to lastLocation to apply the 25 km rule.
     */
    private Location cachedLocation;
    GoogleApiClient apiClient;
    /**
     * Newest fix, set from getLastLocation on connect and from each update; geocoding reads it.
     */
    Location lastLocation;
    /**
     * Time in milliseconds of the last successful resolution; 0 means none, which disables the
     * 12-hour cache.
     */
    private long lastLookupTime = 0;
    /**
     * Last code sent to the data model, used to skip sending the same code again.
     */
    private String reportedCountry;
    final LocationListener locationListener = new LocationUpdateListener();
    final BbmdsModel store;

    class ClientConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        ClientConnectionCallbacks() {
        }

        /**
         * Runs after connect() from reportLocation, so the interval and displacement fields must
         * already hold the setting's values. Permission is checked here because getLastLocation
         * and requestLocationUpdates throw SecurityException without it. The last known location
         * is fetched first, so geocoding has a fix before the first update arrives.
         */
        @Override
        public final void onConnected(Bundle bundle) {
            Logger.info("BbmLocationManager: GoogleApiClient Connected");
            Context context = Alaskaki.getInstance().getApplicationContext();
            if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setPriority(104);
                    locationRequest.setInterval(CountryCodeResolver.this.reportInterval);
                    // The fastest interval equals the normal one, so updates are not delivered
                    // more often than reportInterval.
                    locationRequest.setFastestInterval(CountryCodeResolver.this.reportInterval);
                    locationRequest.setSmallestDisplacement(CountryCodeResolver.this.minDisplacement);
                    CountryCodeResolver.this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(CountryCodeResolver.this.apiClient);
                    LocationServices.FusedLocationApi.requestLocationUpdates(CountryCodeResolver.this.apiClient, locationRequest, CountryCodeResolver.this.locationListener);
                } catch (SecurityException e) {
                    Logger.warn(e, "BbmLocationManager:  missing location permission even though we just checked for it", new Object[0]);
                }
                return;
            }
            Logger.warn("BbmLocationManager:  Cannot start location lookup. Permission Denied");
        }

        @Override
        public final void onConnectionSuspended(int i) {
            Logger.error("BbmLocationManager: GoogleApiClient Suspended, Retrying...", new Object[0]);
        }
    }

    class LocationUpdateListener implements LocationListener {
        LocationUpdateListener() {
        }

        /**
         * Stores the fix in lastLocation for later geocoding and reports it. Accuracy, latitude
         * and longitude are sent as strings and the time in whole seconds; for example, 12345678
         * ms becomes 12345.
         */
        @Override
        public final void onLocationChanged(Location location) {
            Logger.debug("BbmLocationManager: GoogleApiClient Location Updated");
            CountryCodeResolver.this.lastLocation = location;
            CountryCodeResolver countryCodeResolver = CountryCodeResolver.this;
            if (countryCodeResolver.lastLocation != null) {
                String accuracy = Float.toString(countryCodeResolver.lastLocation.getAccuracy());
                String latitude = Double.toString(countryCodeResolver.lastLocation.getLatitude());
                String longitude = Double.toString(countryCodeResolver.lastLocation.getLongitude());
                long utcDate = System.currentTimeMillis() / 1000;
                Requests.ReportLocation locationRequest = new Requests.ReportLocation(accuracy, latitude, longitude, utcDate);
                // A "network" fix is reported with fix mode Wlan and a "gps" fix with Gps; any
                // other provider leaves the fix mode unset.
                if (countryCodeResolver.lastLocation.getProvider().equals("network")) {
                    Logger.info("BbmLocationManager: Send to core NETWORK PROVIDER as location");
                    locationRequest.fixMode(Requests.ReportLocation.FixMode.Wlan);
                } else if (countryCodeResolver.lastLocation.getProvider().equals("gps")) {
                    Logger.info("BbmLocationManager: Send to core GPS PROVIDER as location");
                    locationRequest.fixMode(Requests.ReportLocation.FixMode.Gps);
                }
                countryCodeResolver.store.sendRequest(locationRequest);
            }
        }
    }

    class ClientConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        ClientConnectionFailedListener() {
        }

        /**
         * Logs the failure description and also records it as a non-fatal exception.
         */
        @Override
        public final void onConnectionFailed(ConnectionResult connectionResult) {
            String tag = "BbmLocationManager: GoogleApiClient Failed" + connectionResult.toString();
            Logger.error(tag, new Object[0]);
            Crashlytics.logException(new Exception(tag));
        }
    }

    private final class CountryCodeTask extends AsyncTask {
        private CountryCodeTask() {
        }

        /**
         * Reads lastLocation when the task runs, not when it was started; a null context or a null
         * location yields null.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Context context = ((Context[]) params)[0];
            Logger.debug("BbmLocationManager: startingCountryCodeAsyncTask");
            String result = null;
            if (context != null) {
                // Computed on the background thread and written to countryCode only on the main
                // thread in onPostExecute.
                result = CountryCodeResolver.geocodeCountry(CountryCodeResolver.this.lastLocation, context);
            }
            return result;
        }

        /**
         * Runs on the main thread. An empty or null result leaves the previous countryCode
         * untouched; otherwise the code is stored, and refreshCountryFromLocation records the time
         * and location and pushes the code.
         */
        @Override
        protected final void onPostExecute(Object result) {
            String code = (String) result;
            super.onPostExecute(code);
            if (!TextUtils.isEmpty(code)) {
                Logger.debug("BbmLocationManager: get result from CountryCodeAsyncTask" + code);
                CountryCodeResolver.this.countryCode = code;
                CountryCodeResolver.this.refreshCountryFromLocation();
            }
        }
    }

    /**
     * Only builds the client with the location API and the two callbacks; nothing connects until
     * reportLocation.
     */
    public CountryCodeResolver(BbmdsModel datamodel) {
        this.store = datamodel;
        GoogleApiClient.ConnectionCallbacks callbacks = new ClientConnectionCallbacks();
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ClientConnectionFailedListener();
        this.apiClient = new GoogleApiClient.Builder(Alaskaki.getInstance().getApplicationContext()).addApi(LocationServices.API).addConnectionCallbacks(callbacks).addOnConnectionFailedListener(connectionFailedListener).build();
    }

    /**
     * Records the lookup only when countryCode is non-empty. cachedLocation and lastLookupTime are
     * the inputs to the 12-hour and 25 km checks in getCountryCode, so an empty result never
     * starts those caches.
     */
    final void refreshCountryFromLocation() {
        if (StringUtils.isEmpty(this.countryCode)) {
            Logger.debug("BbmLocationManager: Country Code empty");
            return;
        }
        Logger.debug("BbmLocationManager: Country Code updated from location service");
        this.cachedLocation = this.lastLocation;
        this.lastLookupTime = System.currentTimeMillis();
        pushCountryToCore(this.countryCode);
    }

    /**
     * Does nothing without coarse location permission or while the client is connected or
     * connecting.
     */
    public final void reportLocation() {
        if (PermissionUtils.hasPermission(Alaskaki.getInstance().getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION")) {
            if (this.apiClient.isConnected() || this.apiClient.isConnecting()) {
                Logger.info("BbmLocationManager: GoogleApiClient already connected or connecting. Ignore location reporting call");
            } else {
                // Waits until the location reporting setting is known, then connects and enables it
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        try {
                            JsonSetting locationSettingsValue = CountryCodeResolver.this.store.getGlobal("locationReporting");
                            if (locationSettingsValue.state == TriState.YES) {
                                JSONObject data = locationSettingsValue.data.optJSONObject("value");
                                // The setting's value object holds displacement in meters and
                                // sampleInterval in seconds, both as strings; for example,
                                // sampleInterval "900" gives 900000 ms. They are stored before
                                // connect() because onConnected builds its request from them.
                                CountryCodeResolver.this.minDisplacement = Float.valueOf(data.getString("displacement")).floatValue();
                                CountryCodeResolver.this.reportInterval = Long.valueOf(data.getString("sampleInterval")).longValue() * 1000;
                                CountryCodeResolver.this.apiClient.connect();
                                // After connecting, writes enabled true back into the global
                                // locationReporting setting. The test returns true whether or not
                                // that request succeeds, since the connection has already been
                                // started.
                                try {
                                    List<JSONObject> settingsList = new LinkedList<>();
                                    JSONObject settingObject = new JSONObject();
                                    settingObject.put("enabled", true);
                                    JSONObject setting = new JSONObject();
                                    setting.put("name", "locationReporting").put("value", settingObject);
                                    settingsList.add(setting);
                                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(settingsList, "global"));
                                    return true;
                                } catch (Exception e) {
                                    Logger.error(e);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        // Reached when the setting is not YES or reading it threw, for example on
                        // a missing value object or a non-numeric string; connect() has not been
                        // called in either case.
                        return false;
                    }
                });
            }
        }
    }

    private void pushCountryToCore(String countryCode) {
        // TextUtils.equals treats two nulls as equal. A request is sent only when the code differs
        // from reportedCountry, so resolving the same code again sends nothing.
        if (!TextUtils.equals(this.reportedCountry, countryCode)) {
            Logger.debug("BbmLocationManager: Country Code updated to core");
            this.reportedCountry = countryCode;
            BbmdsModel dataModel = Alaskaki.getDataModel();
            if (dataModel != null) {
                dataModel.sendRequest(new Requests.ProfileChange().location(countryCode));
            }
        }
    }

    /**
     * Blocking reverse geocode that asks for one address and returns its country code. It returns
     * null for a null location, for no result or for any exception; IO failures are only logged,
     * while other exceptions also increment an unusual-error counter.
     */
    static String geocodeCountry(Location location, Context context) {
        if (location == null) {
            return null;
        }
        Logger.debug("BbmLocationManager: getCountryCode accessing GeoCoder");
        Geocoder gcd = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
            Logger.error(e, "BbmLocationManager: GeoCoder fails getting country code from location", new Object[0]);
        } catch (Exception e) {
            Logger.error("BbmLocationManager: Got exception when getCurrentCountry: " + e.getMessage(), new Object[0]);
            if (Alaskaki.getEventTracker() != null) {
                Alaskaki.getEventTracker().incrementUnusualError(EventTracker.BannerError.BBMCH13828.toString());
            }
        }
        return null;
    }

    /**
     * Reads the SIM country only when the phone type is GSM and the SIM is ready; otherwise, or
     * when the ISO is null, it returns null. Upper-casing with Locale.US keeps the result
     * independent of the device language, so "de" becomes "DE".
     */
    public static String getSimCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) Alaskaki.getInstance().getApplicationContext().getSystemService("phone");
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String country = telephonyManager.getSimCountryIso();
            if (country != null) {
                return country.toUpperCase(Locale.US);
            }
            Logger.warn("BbmLocationManager: Unexpected null simCountryIso");
        }
        return null;
    }

    // Falls back from location to SIM card to locale when resolving the country code
    public final String getCountryCode(boolean useAsyncIfAvailable) {
        // Chooses one of four cases. If location is unusable (no network, client not connected, or
        // availability false), all caches are cleared and the code comes from the SIM or locale.
        // If there was a lookup within the last 12 hours (43200000 ms) and a code exists, that
        // code is returned. Otherwise a new lookup runs when there is no cached or current
        // location, no code, or a move of 25000 m or more (e.g. 30 km); after a 10 km move the
        // cached code is returned.
        String code = null;
        Context context = Alaskaki.getInstance().getApplicationContext();
        LocationAvailability locationAvailability = this.apiClient.isConnected() ? LocationServices.FusedLocationApi.getLocationAvailability(this.apiClient) : null;
        if (!(NetworkUtils.isNetworkConnected(context) && this.apiClient.isConnected() && locationAvailability != null && locationAvailability.isLocationAvailable())) {
            Logger.debug("BbmLocationManager: Location service off, clear cached country code");
            this.countryCode = null;
            this.cachedLocation = null;
            this.lastLookupTime = 0;
        } else if (this.lastLookupTime != 0 && this.lastLookupTime + 43200000 > System.currentTimeMillis() && this.countryCode != null) {
            Logger.info("BbmLocationManager: Return cached Country code because it has not been more than 12 hours");
            return this.countryCode;
        } else if (this.cachedLocation == null || this.lastLocation == null || this.cachedLocation.distanceTo(this.lastLocation) >= 25000.0f || this.countryCode == null) {
            // On the async path the task's result arrives later in onPostExecute, so this call
            // uses whatever countryCode already holds and falls back if that is null. The inline
            // path geocodes on the calling thread and records the result at once.
            if (useAsyncIfAvailable && RemoteConfig.getInstance().getBoolean("enable_get_country_code_in_async")) {
                if (!(this.countryTask == null || this.countryTask.isCancelled())) {
                    this.countryTask.cancel(true);
                }
                this.countryTask = new CountryCodeTask().execute(new Context[]{context});
            } else {
                this.countryCode = geocodeCountry(this.lastLocation, context);
                refreshCountryFromLocation();
            }
            code = this.countryCode;
            if (code != null) {
                return code;
            }
        } else {
            Logger.info("BbmLocationManager: Return cached Country code because user has not moved more than 25km");
            return this.countryCode;
        }
        // Fallback order is the SIM country, then the locale's country; the SIM value is used only
        // while countryCode is still empty.
        String simCountry = getSimCountry();
        if (StringUtils.isEmpty(this.countryCode) && !StringUtils.isEmpty(simCountry)) {
            Logger.info("BbmLocationManager: Country Code updated from Sim Card");
            this.countryCode = simCountry;
        }
        if (StringUtils.isEmpty(this.countryCode)) {
            Logger.info("BbmLocationManager: Country Code updated from locale");
            this.countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        // An empty string is returned, and nothing is pushed, only when every source failed.
        if (StringUtils.isEmpty(this.countryCode)) {
            Logger.error("BbmLocationManager: Fatal Error, Cannot get country code from all means", new Object[0]);
            return "";
        }
        // Fallback codes are pushed too, but refreshCountryFromLocation is not called, so the time
        // and distance caches stay unset.
        pushCountryToCore(this.countryCode);
        return this.countryCode;
    }
}
