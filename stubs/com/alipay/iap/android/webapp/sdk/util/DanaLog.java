// Stand-in for the DANA payment kit's logger: writes to android.util.Log.
package com.alipay.iap.android.webapp.sdk.util;

import android.util.Log;

public final class DanaLog {
    private DanaLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
