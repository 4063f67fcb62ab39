package com.briroto.android.hal.location;

import java.util.List;

/**
 * Geofencing event.
 */
public interface GeofencingEvent {
	/** Returns <code>true</code> if the event is a success. */
	boolean isSuccess();
	
	/** Gets the error code. */
	int getErrorCode();
	
	/** Returns the geofences that triggered this event. */
	List<GeofenceWrapper> getTriggeringGeofences();
}
