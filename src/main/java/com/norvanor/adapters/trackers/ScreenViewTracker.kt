/*
 * Times how long a screen stays visible and reports it as one event. start builds a fresh session
 * whose event carries the lowercased screen name and, when given, the sub-menu, then stamps the
 * start time. stop adds the elapsed whole seconds and hands the built event to the tracker. Each
 * start replaces the previous session, so stop only reports the most recent one.
 */
package com.norvanor.adapters.trackers

import java.util.concurrent.TimeUnit

internal class ScreenViewTracker(
    private val factory: TrackerFactory,
    private val screenName: ScreenName,
    private val subMenu: SubMenu?) {

    private var session: ScreenViewSession? = null

    fun start() {
        val s = ScreenViewSession(factory.tracker, BBMEvent.Builder().apply {
            eventName = "BBM::ScreenView"
            customProperties = mutableMapOf<String, Any>(
                    "screen_name" to screenName.name.toLowerCase())

            if (subMenu != null) {
                customProperties.apply {
                    put("sub_menu", subMenu.name.toLowerCase())
                }
            }

        })
        session = s
        if (s.startTime != 0L) {
            throw IllegalStateException("Tracker already started.")
        }
        s.startTime = System.currentTimeMillis()
    }

    fun stop() {
        val s = session
        // Stopping twice, or before any start, returns quietly without sending anything.
        if (s == null || s.stopped) {
            return
        }
        if (s.startTime == 0L) {
            throw IllegalStateException("Tracker has not started.")
        }
        s.stopped = true

        // Truncates toward zero: 90,500 ms elapsed becomes 90 seconds.
        val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - s.startTime)
        s.eventBuilder.customProperties.put("screen_duration", durationSeconds)

        s.tracker.initialize(s.eventBuilder.build())
    }

}
