// Stand-in for the Play services ads SDK's settings entry point (no registry serves it): the flag
// values the ads internals read (each key's default until set), the clock and the ad context.
package com.elvefen.android.gms.ads2.internal;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.elvefen.android.ads.internal.MergerRegistry;
import com.elvefen.android.ads.internal.SettingKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each helper is a single static instance, so every caller in the process shares the same flag
 * values and merger registry.
 */
public final class AdSettingsManager {
    private static final Settings settings = new Settings();
    private static final Clock clock = new Clock();
    private static final AdContext adContext = new AdContext();
    private static final ViewUtils viewUtils = new ViewUtils();

    private AdSettingsManager() {
    }

    /** The flags; one store with getConfig and getFlagReader. */
    public static Settings getFlags() {
        return settings;
    }

    public static Settings getConfig() {
        return settings;
    }

    public static Settings getFlagReader() {
        return settings;
    }

    public static Clock getClock() {
        return clock;
    }

    public static AdContext getAdContext() {
        return adContext;
    }

    public static ViewUtils getViewUtils() {
        return viewUtils;
    }

    public static final class Settings {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(SettingKey<T> key) {
            Object value = values.get(key.name);
            return value != null ? (T) value : key.defaultValue;
        }

        /**
         * A null value removes the entry, which makes get return the key's default again;
         * ConcurrentHashMap would reject a null value anyway.
         */
        public <T> void set(SettingKey<T> key, T value) {
            if (value == null) {
                values.remove(key.name);
            } else {
                values.put(key.name, value);
            }
        }
    }

    public static final class Clock {
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    public static final class AdContext {
        private final MergerRegistry mergerRegistry = new MergerRegistry();

        public MergerRegistry getMergerRegistry() {
            return mergerRegistry;
        }
    }

    public static final class ViewUtils {
        public void setBackground(View view, Drawable background) {
            view.setBackground(background);
        }
    }
}
