// Stand-in for the DANA payment kit's secure store: keeps values in memory for the process.
package com.alipay.iap.android.webapp.sdk.facade;

import java.util.concurrent.ConcurrentHashMap;

public final class SecurityGuardFacade {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    private SecurityGuardFacade() {
    }

    public static String getValue(String key) {
        return values.get(key);
    }

    public static void putValue(String key, String value) {
        values.put(key, value);
    }

    public static void removeValue(String key) {
        values.remove(key);
    }
}
