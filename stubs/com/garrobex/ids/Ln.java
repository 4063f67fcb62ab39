// Stand-in for the identity kit's logger (no registry serves the kit): writes to android.util.Log.
package com.garrobex.ids;

import android.util.Log;

public final class Ln {
    static final String TAG = "IDS";
    static String logFileBasePath;

    private Ln() {
    }

    static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    /** Trace. */
    public static void t(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void w(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    /** Where log files of the ecosystem would go; this stand-in logs to logcat only. */
    public static void setLogFileBasePath(String path, String ecosystem) {
        logFileBasePath = path + "/" + ecosystem;
    }
}
