/*
 * Declares an empty final class with no fields or methods.
 */
package com.norvanor.adapters.trackers.plenty;

public final class TrackerHolder {}
