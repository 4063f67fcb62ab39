// Stand-in for Firebase app start-up (remote config kit): names the default app as initialized for a context; it reaches no server.
package com.elvefen.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseInitializer {
    private static final List<String> apps = new ArrayList<>();

    private FirebaseInitializer() {
    }

    /** The names of the apps initialized for this context; the default app is initialized once. */
    public static synchronized List<String> initializeApps(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (apps.isEmpty()) {
            apps.add("[DEFAULT]");
        }
        return new ArrayList<>(apps);
    }
}
