/*
 * Reads the cached config, or the default config when nothing is cached, on a background executor,
 * then hands the result to CacheApplyTask through H5Utils.runOnMain.
 */
package com.alipay.iap.android.webapp.sdk.config;

import com.alipay.iap.android.webapp.sdk.util.ConfigUtil;
import com.alipay.mobile.nebula.util.H5Utils;

class CacheLoadTask implements Runnable {
    final ConfigManager configManager;

    CacheLoadTask(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        ConfigData configData = ConfigUtil.getCachedConfig();
        if (null == configData) {
            configData = ConfigUtil.getDefaultConfig();
        }
        // Seeds the stored version only when none is recorded yet (0) and only from a non-null
        // config.
        if(ConfigUtil.getStoredVersion() == 0 && configData != null) {
            ConfigUtil.storeVersion(configData);
        }

        H5Utils.runOnMain(new CacheApplyTask(this, configData));
    }
}
