/*
 * Carries one screen view between start and stop: the tracker to report to, the event being built,
 * its start time (zero until started) and a stopped flag. Construction fails when customProperties
 * is null, because stop writes the duration into that map.
 */
package com.norvanor.adapters.trackers

internal class ScreenViewSession(
        internal val tracker: EventTracker,
        internal val eventBuilder: BBMEvent.Builder) {
    internal var startTime: Long = 0
    internal var stopped = false

    init {
        if (eventBuilder.customProperties == null) {
            throw IllegalStateException("Event builder must have plenty properties.")
        }
    }
}
