package com.briroto.android.hal.location;

/**
 * Listener to geofence removes.
 */
public interface GeofenceRemoveListener {
}
