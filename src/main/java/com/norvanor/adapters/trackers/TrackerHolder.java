/*
 * Holds a private EventTracker reference set at construction.
 */
package com.norvanor.adapters.trackers;

final public class TrackerHolder
{
	private EventTracker tracker;

	public TrackerHolder(EventTracker eventTracker)
	{
		tracker = eventTracker;
	}
}
