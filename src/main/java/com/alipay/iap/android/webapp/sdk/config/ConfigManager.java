/*
 * Holds the single process-wide ConfigData and answers URL, deep-link and flag queries from it.
 * init loads the cached or default config on an IO executor, and refreshConfig queries the remote
 * config at most once per five minutes. Both paths end by posting a task that calls setConfigData,
 * which replaces the shared configData field and runs the registered ConfigureChangedListeners.
 * Each getter tolerates a null config or a missing section and falls back to null or false.
 */
package com.alipay.iap.android.webapp.sdk.config;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.iap.android.webapp.sdk.biz.RemoteConfigure;
import com.alipay.iap.android.webapp.sdk.util.ConfigUtil;
import com.alipay.iap.android.webapp.sdk.util.DanaLog;
import com.alipay.iap.android.webapp.sdk.util.Util;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ConfigManager {

    private static final String TAG = "ConfigManager";

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static ConfigManager INSTANCE = new ConfigManager();
    /**
     * elapsedRealtime of the last remote query; 0 means no refresh has started.
     */
    private long lastRefreshTime;
    private ArrayList<ConfigureChangedListener> listeners;
    /**
     * Package-private so CacheApplyTask can test it for null; it is written only through
     * setConfigData.
     */
    ConfigData configData;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        DanaLog.d(TAG, "init");
        ConfigUtil.init();
        loadCachedConfig();
    }

    private ConfigManager() {

    }

    public void registerListener(ConfigureChangedListener listener) {
        // The list is created lazily, even when the listener passed in is null.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ConfigureChangedListener listener) {
        if (listeners == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // Iterating backwards means a listener that unregisters itself inside onConfigureChanged
        // does not make the loop skip the next one.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onConfigureChanged();
        }
    }

    public void refreshConfig() {
        // Allows one remote query per 300000 ms. For example, with the last refresh at 1000 ms, a
        // call at 200000 ms is skipped and a call at 302000 ms proceeds. The timestamp is set
        // before the query, so a failed query also blocks retries for that window; doRefreshConfig
        // bypasses this throttle.
        if ((lastRefreshTime == 0) || ((SystemClock.elapsedRealtime() - lastRefreshTime) > 300000)) {
            lastRefreshTime = SystemClock.elapsedRealtime();
            doRefreshConfig();
        }
    }

    public void doRefreshConfig() {
        new RemoteConfigure().queryRemoteConfigure(new RemoteRefreshCallback(this));
    }

    private void loadCachedConfig() {
        // The result arrives later through CacheApplyTask, so configData stays null until that
        // task runs.
        Executor executor = H5Utils.getExecutor("IO");
        executor.execute(new CacheLoadTask(this));
    }

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
        notifyListeners();
        DanaLog.d(TAG, "setConfigData configData=" + this.configData);
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public String getSuperGwURL() {
        if (configData == null || configData.config == null) {
            return null;
        }
        return configData.config.superGwURL;
    }

    public boolean isNotInWhiteList(String url) {
        // without a configured white list nothing counts as outside of it
        if (configData == null || configData.config == null
                || configData.config.whiteList == null || configData.config.whiteList.size() == 0) {
            return false;
        }

        // A match on any single pattern counts as inside; for example, a URL matching only the
        // third pattern returns false.
        for (int i = 0; i < configData.config.whiteList.size(); i++) {
            if (Util.isDomainMatch(configData.config.whiteList.get(i), url)) { //golbal patten match
                return false;
            }
        }
        return true;
    }

    public boolean isInBlackList(String url) {
        if (configData == null || configData.config == null
                || configData.config.blackList == null || configData.config.blackList.size() == 0) {
            return false;
        }

        for (int i = 0; i < configData.config.blackList.size(); i++) {
            if (Util.isDomainMatch(configData.config.blackList.get(i), url)) {//golbal patten match
                return true;
            }
        }
        return false;
    }

    private boolean hasUriScheme(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(uri.getScheme())) {
                return true;
            }
        } catch (Exception e) {
            // unparsable entries are treated as having no scheme
        }
        return false;
    }

    private String getDeepLinkEntry(String action) {
        if (configData == null || configData.config == null
                || configData.config.deepLink == null || configData.config.deepLink.size() == 0) {
            return null;
        }
        return configData.config.deepLink.get(action);
    }

    public String getDeepLinkApp(String action) {
        DanaLog.d(TAG, "getDeepLinkApp action=" + action);
        String url = getDeepLinkEntry(action);
        // Entries with a scheme belong to getDeepLinkUrl, so this returns null for them, and also
        // for a missing or empty entry.
        if (!TextUtils.isEmpty(url)) {
            if (hasUriScheme(url)) {
                url = null;
            }
            DanaLog.d(TAG, "getDeepLinkApp appId = " + url);
        } else {
            url = null;
        }
        return url;
    }

    public String getDeepLinkUrl(String action) {
        DanaLog.d(TAG, "getDeepLinkUrl action=" + action);
        String url = getDeepLinkEntry(action);
        if (!TextUtils.isEmpty(url)) {
            // The mirror of getDeepLinkApp: only entries that have a scheme are returned.
            if (!hasUriScheme(url)) {
                url = null;
            }
            DanaLog.d(TAG, "getDeepLinkUrl url = " + url);
        } else {
            url = null;
        }
        return url;
    }

    public boolean isSkipSubappVerification() {
        // Unboxing happens only after the null check, so an unset flag yields false instead of a
        // NullPointerException.
        if (configData != null && configData.config != null && configData.config.skipSubappVerification != null) {
            return configData.config.skipSubappVerification;
        }
        return false;
    }

    public String getUASuffix() {
        if (configData != null && configData.config != null) {
            return configData.config.userAgentSuffix;
        }
        return null;
    }

    public boolean ignoresHTTPErrors() {
        if (configData != null && configData.config != null && configData.config.ignoresHTTPErrors != null) {
            return configData.config.ignoresHTTPErrors;
        }
        return false;
    }

    public interface ConfigureChangedListener {
        void onConfigureChanged();
    }

}
