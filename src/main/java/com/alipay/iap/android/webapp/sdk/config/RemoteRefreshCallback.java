/*
 * Takes the remote query result and merges it onto the cached config, or onto the default config
 * when nothing is cached. It persists the merged config and its version, then posts
 * ConfigApplyTask. A null result, or one whose version is 0 or less, is dropped and the current
 * config stays as it is.
 */
package com.alipay.iap.android.webapp.sdk.config;

import com.alipay.iap.android.webapp.sdk.biz.RemoteConfigure;
import com.alipay.iap.android.webapp.sdk.util.ConfigUtil;
import com.alipay.mobile.nebula.util.H5Utils;

class RemoteRefreshCallback implements RemoteConfigure.QueryRemoteConfigureCallback {
    final ConfigManager configManager;

    RemoteRefreshCallback(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onResult(ConfigData result) {
        if (result != null && result.version > 0) {
            ConfigData overrideData = ConfigUtil.getCachedConfig();
            ConfigData newConfigData;

            if (overrideData != null) {
                // The remote result is the second argument to mergeConfig in both branches; only
                // the base differs.
                newConfigData = ConfigUtil.mergeConfig(overrideData, result);
            } else {
                ConfigData defaultData = ConfigUtil.getDefaultConfig();
                newConfigData = ConfigUtil.mergeConfig(defaultData, result);
            }
            ConfigUtil.saveConfig(newConfigData);
            ConfigUtil.storeVersion(newConfigData);
            H5Utils.runOnMain(new ConfigApplyTask(this, newConfigData));
        }
    }
}
