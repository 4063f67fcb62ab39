// Stand-in for the Play services analytics entry point zzaue (no registry serves it): keeps the
// user properties the app sets, per process; nothing is sent anywhere.
package com.elvefen.android.ads.internal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class zzaue {
    private static zzaue instance;

    /** The user properties. */
    public final UserProperties g = new UserProperties();

    private zzaue() {
    }

    public static synchronized zzaue a(Context context) {
        if (instance == null) {
            instance = new zzaue();
        }
        return instance;
    }

    public static final class UserProperties {
        final Map<String, String> values = new ConcurrentHashMap<>();

        /** Sets a user property; a null value removes it. */
        public void a(String name, String value) {
            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }
}
