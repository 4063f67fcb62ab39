// Stand-in for the ads SDK's shrunk client singleton holder (no registry serves it): the ads client is
// set up once per process before its utilities are used.
package com.elvefen.android.ads.internal;

public final class AdPlatform {
    private static volatile boolean initialized;

    private AdPlatform() {
    }

    public static void ensureInitialized() {
        if (!initialized) {
            synchronized (AdPlatform.class) {
                initialized = true;
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
