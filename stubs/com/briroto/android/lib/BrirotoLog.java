// Stand-in for the location-sharing SDK: the SDK's log, written to the Android log.
package com.briroto.android.lib;

import android.util.Log;

public final class BrirotoLog {
    private static final String TAG = "Briroto";

    public static void log(int level, String message) {
        Log.println(level <= 1 ? Log.DEBUG : Log.INFO, TAG, message);
    }

    public static void logException(Exception e, boolean fatal) {
        Log.e(TAG, fatal ? "fatal" : "error", e);
    }
}
