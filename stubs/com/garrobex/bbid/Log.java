// Stand-in for the identity kit's (bbid) formatted logger, which no registry serves: writes to android.util.Log.
package com.garrobex.bbid;

public final class Log {
    private Log() {
    }

    public static void logFormatted(String message, Object... args) {
        android.util.Log.i(Log2.TAG, Log2.format(message, args));
    }
}
