package com.briroto.android.hal.location;

import android.app.PendingIntent;

/**
 * Interface for requesting periodic motion updates.
 */
public abstract class ActivityRequester {
	/**
	 * Connects to the service.
	 */
	public abstract void connect();
	
	/**
	 * Requests motion updates.
	 * @param frequency Frequency of updates to be requested.
	 * @param intent {@link PendingIntent} to be used for the updates.
	 */
	public abstract void requestUpdates(long frequency, PendingIntent intent);
	
	/**
	 * Removes updates.
	 * @param intent {@link PendingIntent} passed to {@link #requestUpdates}.
	 */
	public abstract void removeUpdates(PendingIntent intent);
	
	/**
	 * Disconnects from the service.
	 */
	public abstract void disconnect();
}
