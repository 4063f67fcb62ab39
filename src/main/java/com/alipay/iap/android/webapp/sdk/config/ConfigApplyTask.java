/*
 * Posted by RemoteRefreshCallback to install a merged remote config, replacing whatever
 * ConfigManager holds and notifying its listeners.
 */
package com.alipay.iap.android.webapp.sdk.config;

class ConfigApplyTask implements Runnable {
    final RemoteRefreshCallback callback;
    final ConfigData data;

    ConfigApplyTask(RemoteRefreshCallback callback, ConfigData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        callback.configManager.setConfigData(data);
    }
}
