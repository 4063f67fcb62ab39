package com.jalsafen.videoplayer.analytics;

import android.content.Context;

/**
 * Video analytics events; initializeApp keeps the application context they are sent with.
 */
public final class Events {
    private static Context appContext;

    private Events() {
    }

    public static synchronized void initializeApp(Context context) {
        if (appContext == null) appContext = context.getApplicationContext();
    }
}
