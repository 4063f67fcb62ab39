/*
 * Checks once, when the class loads, which map backends can be used, and creates a MapDelegate for
 * the first one available, with Google Maps first. Both checks look up a class by name, and a
 * missing class leaves its flag false.
 */
package com.norvanor.map;

import android.app.Activity;

import com.norvanor.Alaskaki;
import com.google.android.gms.maps.MapsInitializer;

public final class MapProvider {
    private static boolean hasAltMapLib = false;
    private static boolean hasGoogleMaps = false;

    static {
        try {
            Class.forName("com.h.a.a.x");
            hasAltMapLib = true;
        } catch (Exception e) {
        }
        try {
            Class.forName("com.google.android.maps.MapView");
            hasGoogleMaps = true;
            // A present class is not enough: a nonzero result from MapsInitializer.initialize, or
            // any exception, marks Google Maps unavailable.
            if (MapsInitializer.initialize(Alaskaki.getInstance()) != 0) {
                hasGoogleMaps = false;
            }
        } catch (Exception e) {
            hasGoogleMaps = false;
        }
    }

    public static boolean isGoogleMapsAvailable() {
        return hasGoogleMaps;
    }

    public static boolean isAltMapAvailable() {
        return hasAltMapLib;
    }

    public static MapDelegate createProvider(Activity activity) {
        if (hasGoogleMaps) {
            return new GoogleMapDelegate(activity);
        }
        // Returns null when neither backend is available, so callers must check for null.
        return hasAltMapLib ? new OverlayMapView(activity) : null;
    }
}
