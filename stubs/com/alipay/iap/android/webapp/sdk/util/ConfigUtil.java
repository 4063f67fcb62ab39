// Stand-in for the DANA payment kit's configuration store: the default configuration, the cached one and its version, kept in
// the application's preferences as JSON.
package com.alipay.iap.android.webapp.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.iap.android.webapp.sdk.DanaKit;
import com.alipay.iap.android.webapp.sdk.config.ConfigData;

public final class ConfigUtil {
    private static SharedPreferences prefs;

    private ConfigUtil() {
    }

    public static synchronized void init() {
        if (prefs == null && DanaKit.getInstance().getApplication() != null) {
            prefs = DanaKit.getInstance().getApplication().getSharedPreferences("dana_config", Context.MODE_PRIVATE);
        }
    }

    public static ConfigData getDefaultConfig() {
        ConfigData data = new ConfigData();
        data.config = new ConfigData.Config();
        return data;
    }

    public static ConfigData getCachedConfig() {
        String json = prefs == null ? null : prefs.getString("config", null);
        return json == null ? null : com.alibaba.fastjson.JSON.parseObject(json, ConfigData.class);
    }

    public static void saveConfig(ConfigData data) {
        if (prefs != null) {
            prefs.edit().putString("config", JsonUtil.toJson(data)).apply();
        }
    }

    public static int getStoredVersion() {
        return prefs == null ? 0 : prefs.getInt("version", 0);
    }

    public static void storeVersion(ConfigData data) {
        if (prefs != null) {
            prefs.edit().putInt("version", data.version).apply();
        }
    }

    /** The update over the base: its version, and each of its parts that it sets. */
    public static ConfigData mergeConfig(ConfigData base, ConfigData update) {
        ConfigData merged = new ConfigData();
        merged.version = update.version;
        merged.config = update.config != null ? update.config : base == null ? null : base.config;
        merged.apps = update.apps != null ? update.apps : base == null ? null : base.apps;
        return merged;
    }
}
