// Stand-in for the ads SDK's shrunk flag list (no registry serves it): the settings the ads internals
// read, with their defaults.
package com.elvefen.android.ads.internal;

public final class AdConfigKeys {
    private AdConfigKeys() {
    }

    /** Refuse signal collection on the main thread. */
    public static final SettingKey<Boolean> uiThreadCheck = new SettingKey<>("gads:ui_thread_check:enabled", true);
    /** Whether view signals are digested differently. */
    public static final SettingKey<Boolean> viewFlagKey = new SettingKey<>("gads:view_signal:enabled", false);
    public static final SettingKey<Boolean> viewCheckKey = new SettingKey<>("gads:view_signal_check:enabled", false);
    public static final SettingKey<Boolean> ADSHIELD_LOGGING_ENABLED = new SettingKey<>("gads:adshield:logging:enabled", false);
    public static final SettingKey<Boolean> DISABLE_LOCAL_AD_REQUEST = new SettingKey<>("gads:ad_request:local:disabled", false);
    public static final SettingKey<Long> webViewLoadTimeoutMillis = new SettingKey<>("gads:webview_load_timeout_millis", 60000L);
}
