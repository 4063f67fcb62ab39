package com.briroto.android.hal.location;

import android.location.Location;

/**
 * The LocationListener interface provides a callback for location changes.
 */
public interface LocationListener {
	/**
	 * Called when a new location is found by the LocationService
	 * 
	 * @param location The new location found from the service
	 */
	void onLocationChanged(Location location);
}
