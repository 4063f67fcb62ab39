/*
 * Holds the event tracker that screen-view trackers send their events through.
 */
package com.norvanor.adapters.trackers

class TrackerFactory internal constructor(internal val tracker: EventTracker)
