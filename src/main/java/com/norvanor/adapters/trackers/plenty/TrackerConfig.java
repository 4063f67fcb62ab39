package com.norvanor.adapters.trackers.plenty;

/**
 * The tracker's configuration; the tracker module makes a new one for each tracker it builds.
 */
public final class TrackerConfig {
}
