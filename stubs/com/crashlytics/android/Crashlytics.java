// Stand-in for the Crashlytics crash-reporting kit: keeps breadcrumbs, keys and reported exceptions in memory and writes them to logcat; sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final List<String> LOG = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static final Map<String, String> KEYS = new HashMap<>();
    private static String userName;

    public final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The kit Fabric was started with, or null before Fabric.with. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    /**
     * Unlike the real kit, whose log(String) writes only to the crash report, this stub also
     * prints each message to logcat.
     */
    public static synchronized void log(String message) {
        LOG.add(message);
        Log.i(TAG, String.valueOf(message));
    }

    public static synchronized void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            if (core == null) {
                throw new NullPointerException("CrashlyticsCore Kit must not be null.");
            }
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
