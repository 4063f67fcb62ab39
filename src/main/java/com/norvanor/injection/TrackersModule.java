package com.norvanor.injection;

/**
 * Has no members; TrackerFactory3 stores it without reading it.
 */
public final class TrackersModule
{
}
