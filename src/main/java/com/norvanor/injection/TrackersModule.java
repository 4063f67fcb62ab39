package com.norvanor.injection;

/**
 * Has no members; EventTrackerInstanceFactory stores it without reading it.
 */
public final class TrackersModule
{
}
