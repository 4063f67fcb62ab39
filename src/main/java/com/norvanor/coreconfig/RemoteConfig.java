/*
 * Wraps a remote configuration store behind a singleton. Typed getters read keys from the
 * "configns:firebase" namespace and, if the store throws, fall back to a defaults map that is
 * loaded lazily. initialize must succeed before fetch does anything, and it retries on a Handler
 * for up to three attempts. On success, fetch activates the new values; when a server fetch
 * happened or the cache period has passed, it hands a JSON snapshot of the "global" keys to a
 * serial executor and publishes the new base URL. The hasFetchedOnce and lastRefreshTime fields
 * are shared between fetch and its asynchronous listeners.
 */
package com.norvanor.coreconfig;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.garrobex.ids.IDS;
import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.ui.flux.SerialExecutor;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.RemoteConfigDefaults;
import com.norvanor.util.UiUtils;
import com.elvefen.firebase.FirebaseInitializer;
import com.elvefen.firebase.remoteconfig.FetchThrottledException;
import com.elvefen.firebase.remoteconfig.RemoteConfigStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {
    /**
     * One day in seconds (86,400), passed together with the parsed expiry to UiUtils.clampToRange
     * in getCacheExpiry.
     */
    static final long CACHE_EXPIRY_SECONDS = TimeUnit.DAYS.toSeconds(1);
    private static RemoteConfig instance = null;
    private Handler handler;
    /**
     * Set true after a successful completion. It is cleared by a forced refresh, an unsuccessful
     * or failed task, and a fetch before initialization, which makes the next fetch ask the store
     * for a 1-second expiry.
     */
    public boolean hasFetchedOnce;
    /**
     * Counts initialize calls that actually tried to initialize; once it reaches 3, further calls
     * only log.
     */
    public int initAttempts = 0;
    public boolean initialized = false;
    /**
     * Wall-clock milliseconds of the last dispatch to core, starting at 0; fetch passes it to
     * isCoreUpdateRequired as lastCoreUpdate.
     */
    public long lastRefreshTime;
    /**
     * Created on the first dispatch and reused afterwards, so every dispatch goes through one
     * SerialExecutor.
     */
    public RemoteConfigReader dispatcher;
    /**
     * Filled by loadDefaults only on the fallback path after a store read throws; it stays null
     * until then.
     */
    public Map<String, Object> defaults;
    /**
     * Set by the lifecycle callbacks once an activity whose simple name matches MainActivity
     * resumes; it gates the fetches triggered by resumes.
     */
    boolean mainActivityResumed;
    /**
     * Starts empty and receives the bbid_fqdn_baseurl value after each dispatch, so observers see
     * base URL changes.
     */
    public ObservableValue<String> baseUrl = new ObservableValue<>("");

    private RemoteConfig() {
    }

    /**
     * Returns the store's value. On any exception it falls back to defaults: a Boolean is used as
     * is, and a String counts as true only if it equals "true" ignoring case ("TRUE" gives true,
     * "yes" gives false). Any other type, a missing key or a failed load gives false.
     */
    public final boolean getBoolean(String keyName) {
        try {
            boolean value = RemoteConfigStore.getInstance().getBoolean(keyName, "configns:firebase");
            Logger.debug("RemoteConfig remote config feature toggle " + keyName + " is enabled? " + value);
            return value;
        } catch (Exception exception) {
            Logger.error(exception, "RemoteConfig Unable to get feature configuration from FirebaseRemoteConfig getting value from map --> " + keyName, new Object[0]);
            Crashlytics.logException(exception);

            if(!loadDefaults())
                return false;

            Object value = getDefault(keyName);
            if(value == null)
                return false;

            if(value instanceof Boolean) {
                return (Boolean) value;
            } else if(value instanceof String) {
                return ((String)value).equalsIgnoreCase("true");
            } else {
                return false;
            }
        }
    }

    /**
     * The caller's defaultValue is the last resort. It is returned when defaults fail to load, the
     * key is missing, the value is neither a Long nor a String (an Integer 5 gives defaultValue),
     * or the String does not parse, such as "12x".
     */
    public final long getLong(String keyName, long defaultValue) {
        try {
            return RemoteConfigStore.getInstance().getLong(keyName, "configns:firebase");
        } catch (Exception exception) {
            Logger.error(exception, "RemoteConfig Unable to get feature long from FirebaseRemoteConfig getting value from map --> " + keyName, new Object[0]);
            Crashlytics.logException(exception);

            if(!loadDefaults())
                return defaultValue;

            Object value = getDefault(keyName);
            if(value == null) {
                Crashlytics.log("RemoteConfig firebase config defaults map is missing value for keyname " + keyName);
                Logger.error("RemoteConfig firebase config defaults map is missing value for keyname " + keyName, new Object[0]);
            } else {
                if(value instanceof Long) {
                    return (Long) value;
                } else if(value instanceof String) {
                    try {
                        return Long.parseLong((String)value);
                    } catch (Exception e) {
                        Logger.error(e, "RemoteConfig found a non long type in defaults map where long is excepted, class = " +
                                value.getClass().getSimpleName() + " toString = " + value.toString(), new Object[0]);
                    }
                }
            }

            return defaultValue;
        }
    }

    /**
     * Splits with TextUtils.split, whose delimiter is a regular expression, so a delimiter such as
     * "|" must be escaped. "a,b" with "," gives [a, b], and an empty string gives an empty list.
     * The list from Arrays.asList has a fixed size, and the result is null whenever getString
     * returns null.
     */
    public final List<String> getStringList(String keyName, String delimiter) {
        String value = getString(keyName);
        return value == null ? null : Arrays.asList(TextUtils.split(value, delimiter));
    }

    /**
     * Returns null rather than a default whenever the fallback cannot supply a String, including
     * when the defaults hold a non-String value for the key.
     */
    public final String getString(String keyName) {
        try {
            String value = RemoteConfigStore.getInstance().getString(keyName, "configns:firebase");
            Logger.debug("RemoteConfig getString key=" + keyName + ", value=" + value);
            return value;
        } catch (Exception exception) {
            Logger.error(exception, "RemoteConfig Unable to get feature string from FirebaseRemoteConfig getting value from map --> " + keyName, new Object[0]);
            Crashlytics.logException(exception);

            if(!loadDefaults())
                return null;

            Object value = getDefault(keyName);
            if(value == null) {
                Crashlytics.log("RemoteConfig firebase config defaults map is missing value for keyname " + keyName);
                Logger.error("RemoteConfig firebase config defaults map is missing value for keyname " + keyName, new Object[0]);
            } else {
                if(value instanceof String) {
                    return (String) value;
                } else {
                    Logger.error("RemoteConfig found a non string type in defaults map where string is excepted, class = " +
                            value.getClass().getSimpleName() + " toString = " + value.toString(), new Object[0]);
                }
            }

            return null;
        }
    }

    /**
     * Callers must first get true from loadDefaults, since defaults is null before the first load.
     */
    private Object getDefault(String keyName) {
        return this.defaults.get(keyName);
    }

    /**
     * Reloads whenever the map is null or empty, so an empty result is loaded again on every
     * fallback. Returns false only when loading throws, and the previous map is then left
     * unchanged.
     */
    private boolean loadDefaults() {
        if(this.defaults == null || this.defaults.isEmpty()) {
            try {
                Map<String, Object> loadedDefaults = RemoteConfigDefaults.loadDefaults(Alaskaki.getInstance().getApplicationContext());
                this.defaults = loadedDefaults;
            } catch (Exception e) {
                Logger.error(e, "RemoteConfig Error thrown parsing config defaults to map", new Object[0]);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the remote firebase_cache_expiry_time in seconds after clamping it against one day.
     * It returns 1800 seconds when not initialized, when the value is empty, or when the value is
     * not a number.
     */
    public final long getCacheExpiry() {
        if(this.initialized) {
            String value = getString("firebase_cache_expiry_time");
            if(!TextUtils.isEmpty(value)) {
                Logger.debug("RemoteConfigsetting ExpirationTime: " + value);

                try {
                    long cacheExpiry = Long.parseLong(value);
                    return UiUtils.clampToRange(cacheExpiry, CACHE_EXPIRY_SECONDS);
                } catch (NumberFormatException exception) {
                    Logger.warn(exception, "RemoteConfigsetting ExpirationTime: " + value, new Object[0]);
                }
            } else {
                Logger.error("RemoteConfig error fetching cache expiration, value is empty", new Object[0]);
            }
        } else {
            Logger.error("RemoteConfig error fetching cache expiration, config is not yet initialized", new Object[0]);
        }

        return 1800;
    }

    /**
     * Decides whether fetched config should be pushed to core. Example: lastCoreUpdate 1,000,000
     * and latestServerFetch 900,000, so the server fetch is not newer. With latestRefresh
     * 2,800,000 and an expiry of 1800 s, 2,800,000 − 1,000,000 = 1,800,000 ≥ 1,800,000 ms gives
     * true; a refresh one millisecond earlier gives false.
     */
    public static boolean isCoreUpdateRequired(long lastCoreUpdate, long latestRefresh, long latestServerFetch, long cacheExpirySeconds) {
        boolean shouldTrigger = false;
        Logger.debug("RemoteConfig checking for core && bbid update required with values:  last core update: " + lastCoreUpdate + "  time " + DateFormat.format("mm:hh:ss", lastCoreUpdate) + " latest (or current) refresh " + latestRefresh + "  time " + DateFormat.format("mm:hh:ss", latestRefresh) + " most recent server fetch (could be current call) " + latestServerFetch + "  time " + DateFormat.format("mm:hh:ss", latestServerFetch) + " cache expiry in seconds " + cacheExpirySeconds + "  time " + DateFormat.format("mm:hh:ss", TimeUnit.MILLISECONDS.toSeconds(cacheExpirySeconds)));
        // All timestamps are in milliseconds, but cacheExpirySeconds is in seconds. A store fetch
        // time after the last core update means the current call reached the server.
        if(latestServerFetch > lastCoreUpdate) {
            shouldTrigger = true;
            Logger.debug("RemoteConfig this current refresh is a server fetch, returning true ");
        } else if(latestRefresh - lastCoreUpdate >= TimeUnit.SECONDS.toMillis(cacheExpirySeconds)) {
            shouldTrigger = true;
            Logger.debug("RemoteConfig this refresh call occurred after a period greater than the cache expiry, returning true ");
        } else {
            Logger.debug("RemoteConfig no condition met, returning false ");
        }

        return shouldTrigger;
    }

    /**
     * Does nothing but log and clear hasFetchedOnce unless initialize has succeeded. A forced
     * refresh clears hasFetchedOnce first, so forced fetches and first fetches ask the store for a
     * 1-second expiry, while later fetches pass getCacheExpiry().
     */
    public final void fetch(final boolean isForceRefresh) {
        if(this.initialized) {
            Logger.info("RemoteConfig isForceRefresh " + isForceRefresh);
            Logger.info("RemoteConfig Have configs been fetched successfully once? " + hasFetchedOnce);

            if(isForceRefresh)
                hasFetchedOnce = false;

            final boolean forceRefreshOrNeverFetched = isForceRefresh || !hasFetchedOnce;
            RemoteConfigStore.getInstance().fetch(forceRefreshOrNeverFetched ? 1 : getCacheExpiry())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> task) {
                            // For a failed task both listeners may run, and each clears
                            // hasFetchedOnce. Only a successful task activates the fetched values
                            // and may dispatch.
                            if(isTaskSuccessful(task)) {
                                Logger.debug("RemoteConfig onComplete: isForceRefresh=" + isForceRefresh);
                                Logger.debug("RemoteConfig onComplete: mHasFetchedSuccessfullyOnce=" + hasFetchedOnce);
                                Logger.debug("RemoteConfig onComplete: forceRefreshOrNeverFetched=" + forceRefreshOrNeverFetched);
                                RemoteConfigStore.getInstance().activateFetched();
                                // Push the config to core after a server fetch or once the cache period has passed
                                if(forceRefreshOrNeverFetched || isCoreUpdateRequired(lastRefreshTime, System.currentTimeMillis(), getMinimumFetchInterval(), getCacheExpiry())) {
                                    // The first dispatch builds the reader with an already started
                                    // SerialExecutor and the static singleton as its config
                                    // source.
                                    if(dispatcher == null) {
                                        SerialExecutor instance = new SerialExecutor();
                                        instance.ensureStarted();
                                        dispatcher = new RemoteConfigReader(Alaskaki.getDataModel(), RemoteConfig.instance, instance, new BbmCoreConfigFileWriter());
                                    }

                                    RemoteConfigReader e = dispatcher;
                                    // Takes the keys with the "global" prefix plus the sticker
                                    // pack endpoint key. The TreeSet sorts them and drops the
                                    // extra key if it is already present.
                                    Set<String> remoteConfigValues = getNamespaceKeys("global");
                                    TreeSet<String> allKeys = new TreeSet<>();
                                    allKeys.addAll(remoteConfigValues);
                                    allKeys.add("fiji_sticker_pack_details_endpoint");
                                    JSONObject jsonObject = new JSONObject(e.getConfigValues(allKeys));

                                    // A JSONException here is only logged, so the task still runs
                                    // with the other values.
                                    try {
                                        jsonObject.put("enable_fiji_goods_endpoint", e.configStore.getBoolean("enable_fiji_goods_endpoint"));
                                    } catch (JSONException exception) {
                                        Logger.error("BbmCoreConfigDispatcher-", exception);
                                    }

                                    // The write runs on the serial executor, one dispatch after
                                    // another. lastRefreshTime is set right after the task is
                                    // submitted, not after the write finishes.
                                    e.executor.execute(new BbmCoreConfigDispatcherTask(e.model, jsonObject, e.fileWriter));
                                    lastRefreshTime = System.currentTimeMillis();
                                    // The base URL is read from the activated config and pushed
                                    // both to IDS and to the baseUrl observers.
                                    String baseUriString = getString("bbid_fqdn_baseurl");
                                    IDS.refreshBaseUri(baseUriString);
                                    if(RemoteConfig.this.baseUrl != null)
                                        RemoteConfig.this.baseUrl.setValue(baseUriString);
                                }

                                hasFetchedOnce = true;
                            } else {
                                Logger.debug("RemoteConfig onComplete: Resetting mHasFetchedSuccessfullyOnce to false");
                                hasFetchedOnce = false;
                                if(task.getException() != null)
                                    Logger.error("RemoteConfig refresh complete however task was not successful", task.getException());
                                else
                                    Logger.error("RemoteConfig refresh complete however task was not successful", new Object[0]);
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception exception) {
                    Logger.debug("RemoteConfig addOnFailureListener: Resetting mHasFetchedSuccessfullyOnce to false");
                    hasFetchedOnce = false;
                    Logger.warn(exception, "Remote Config Refresh", new Object[0]);
                    // Throttling is also written to the Crashlytics log, beyond the warning above.
                    if(exception instanceof FetchThrottledException) {
                        Crashlytics.log("RemoteConfig Remote config fetch caused throttling exception.  Reduce the number of calls to fetch to avoid throttling exceptions ");
                        Logger.error("RemoteConfig Remote config fetch caused throttling exception.  Reduce the number of calls to fetch to avoid throttling exceptions ", new Object[0]);
                    }

                }
            });
        } else {
            Logger.error("RemoteConfig could not refresh configurations because they are not initialized yet ", new Object[0]);
            Logger.debug("RemoteConfig mIsInitialized false: Resetting mHasFetchedSuccessfullyOnce to false");
            this.hasFetchedOnce = false;
        }
    }

    /**
     * A task counts as successful only when it is non-null, reports success and carries no
     * exception.
     */
    public static boolean isTaskSuccessful(Task<Void> task) {
        return task != null && task.isSuccessful() && task.getException() == null;
    }

    /**
     * Returns the store's last fetch time in milliseconds; fetch passes it to isCoreUpdateRequired
     * as latestServerFetch.
     */
    public static long getMinimumFetchInterval() {
        return RemoteConfigStore.getInstance().getInfo().getFetchTimeMillis();
    }

    /**
     * Each failed attempt schedules another call 100 ms later, so at most three attempts run. The
     * fourth call logs to Crashlytics and ends the chain, and calls after a success only log.
     */
    public final void initialize(final Application application) {
        if(this.initAttempts >= 3) {
            Crashlytics.logException(new Throwable("RemoteConfig remote configuration failed to initialize after multiple attempts"));
            Logger.error("RemoteConfig remote configuration failed to initialize after multiple attempts", new Object[0]);
        } else if(this.initialized) {
            Logger.error("RemoteConfig skipping uneccesary attempt to initialize RemoteConfig", new Object[0]);
        } else {
            ++this.initAttempts;

            try {
                // Success requires initializeApps to return a non-empty collection; only then are
                // the store defaults set and initialized set to true.
                if(!FirebaseInitializer.initializeApps(application).isEmpty()) {
                    RemoteConfigStore.getInstance().setDefaults("configns:firebase");
                    new RemoteConfigLifecycleCallbacks(this);
                    this.initialized = true;
                    return;
                }

                Logger.error("RemoteConfig initialization failed ", new Object[0]);
            } catch (Exception exception) {
                Logger.error(exception, "RemoteConfig initialization error", new Object[0]);
            }

            // Retry shortly until initialized or the attempt limit is reached
            if(!this.initialized) {
                // The Handler is built without a Looper argument, so it binds to the calling
                // thread's Looper, which must exist.
                if(this.handler == null)
                    this.handler = new Handler();

                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        RemoteConfig.this.initialize(application);
                    }
                }, 100L);
            }

        }
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards. The
     * reader built in fetch reads the static field directly, so this must have run before then.
     */
    public static RemoteConfig getInstance() {
        if(instance == null)
            instance = new RemoteConfig();

        return instance;
    }

    /**
     * Returns the store's keys that start with namespace; fetch calls it with "global".
     */
    public static Set<String> getNamespaceKeys(String namespace) {
        return RemoteConfigStore.getInstance().getKeysByPrefix(namespace, "configns:firebase");
    }
}
