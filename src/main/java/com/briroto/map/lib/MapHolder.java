/*
 * Pairs a map delegate with its context so MapUpdater can reach the delegate through the
 * package-visible field.
 */
package com.briroto.map.lib;

import android.content.Context;

import com.norvanor.map.MapDelegate;

/**
 * Holder for the mapView & its context.
 */
public final class MapHolder {

    final MapDelegate mapView;
    private final Context context;

    public MapHolder(MapDelegate mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }
}
