/*
 * Applies a config read from disk to the shared ConfigManager; CacheLoadTask posts it after
 * reading the cache or the defaults.
 */
package com.alipay.iap.android.webapp.sdk.config;

class CacheApplyTask implements Runnable {
    final CacheLoadTask loader;
    final ConfigData data;

    CacheApplyTask(CacheLoadTask loader, ConfigData data) {
        this.loader = loader;
        this.data = data;
    }

    @Override
    public void run() {
        // a remotely refreshed config that arrived first takes precedence
        if(loader.configManager.configData == null) {
            // setConfigData also runs every registered listener.
            loader.configManager.setConfigData(data);
        }
    }
}
