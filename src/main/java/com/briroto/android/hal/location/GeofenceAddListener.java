package com.briroto.android.hal.location;

/**
 * Listener to geofence adds.
 */
public interface GeofenceAddListener {
}
