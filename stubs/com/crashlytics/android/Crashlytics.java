// Stand-in for the Crashlytics crash-reporting kit: keeps breadcrumbs, keys and reported exceptions in memory and writes them to logcat; sends nothing.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();
    private static final List<String> LOG = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static final Map<String, String> KEYS = new HashMap<>();
    private static String userName;

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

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
}
