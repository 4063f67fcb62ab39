package com.briroto.android.hal.location;

import android.app.PendingIntent;
import android.location.Location;

import java.util.List;

/**
 * {@link LocationService} encompasses the methods needed for
 * a client to connect to a service, request location updates and to
 * disconnect.
 */
public abstract class LocationService {
	
	/**
	 * Connects to the service.
	 */
	public abstract void connect();
	
	/**
	 * Request location updates from the service.
	 * 
	 * @param request The request object to specify the updates requested.
	 * @param listener Listens for location changes.
	 */
	public abstract void requestLocationUpdates(LocationRequestWrapper request,
		LocationListener listener);
	
	/**
	 * Add geofences.
	 * 
	 * @param geofences Geofences to add.
	 * @param intent Intent to fire when event occurs.
	 * @param listener Listener for result.
	 */
	public abstract void addGeofences(List<GeofenceWrapper> geofences,
		PendingIntent intent, GeofenceAddListener listener);
	
	/**
	 * Remove geofences.
	 * 
	 * @param requestIds Requests to remove.
	 * @param listener Listener for result.
	 */
	public abstract void removeGeofences(List<String> requestIds,
		GeofenceRemoveListener listener);
	
	/**
	 * Disconnects from the service.
	 */
	public abstract void disconnect();
	
	/**
	 * Returns the most recent location.
	 * 
	 * @return Returns the latest location if available. Otherwise,
	 * returns <code>null</code>.
	 */
	public abstract Location getLastLocation();
}
