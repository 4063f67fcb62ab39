/*
 * Declares the single accessor through which the component hands out its EventTracker.
 */
package com.norvanor.adapters.trackers;

interface TrackerProvider {
   EventTracker getTracker();
}
