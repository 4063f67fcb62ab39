/*
 * Keeps one activity together with a map from string keys to lists of ads, and tears all of them
 * down at once. PlacementType holds the integer banner and native type constants.
 */
package com.norvanor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Wrapper to store and manage ads for a single screen (Activity)
 */
public final class AdRegistry {

    public Activity activity;

    public HashMap<String, ArrayList<Ad>> adsByPlacement;

    public AdRegistry(Activity activity) {
        // The capacity of 10 only sizes the map at the start, and the map grows past it as needed.
        adsByPlacement = new HashMap<>(10);
        this.activity = activity;
    }

    public static final class PlacementType {

        public static final int TYPE_BANNER = 1;
        public static final int TYPE_NATIVE = 2;
        private static final int[] VALUES = {TYPE_BANNER, TYPE_NATIVE};

        public static int[] values() {
            // This returns a copy, so callers cannot change the shared VALUES array.
            return VALUES.clone();
        }

        protected PlacementType() {
        }
    }

    /**
     * Each ad's listener is detached before destroy, so a callback that arrives later finds no
     * listener. The map is then cleared, so a second call does nothing.
     */
    public final void destroyAll() {
        Collection<ArrayList<Ad>> adsByPlacementValues = adsByPlacement
                .values();
        for (ArrayList<Ad> ads : adsByPlacementValues) {
            for (Ad ad : ads) {
                ad.setListener(null);
                ad.destroy();
            }
        }
        adsByPlacement.clear();
    }
}
