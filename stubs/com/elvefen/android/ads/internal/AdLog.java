// Stand-in for the ads SDK's shrunk logger (no registry serves it): writes the ads internals' messages
// to logcat under the "Ads" tag.
package com.elvefen.android.ads.internal;

import android.util.Log;

public final class AdLog {
    private static final String TAG = "Ads";

    private AdLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
