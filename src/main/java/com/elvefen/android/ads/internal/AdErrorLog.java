package com.elvefen.android.ads.internal;

import android.util.Log;

/**
 * Logs the ad kit's failures that are reported rather than thrown.
 */
public final class AdErrorLog {
    private static final String TAG = "Ads";

    private AdErrorLog() {
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
