/*
 * Marks the application's sentinel limit reached, clears its pendingRunnable slot, and logs the
 * event.
 */
package com.norvanor

import com.norvanor.log.Logger

class SentinelLimitRunnable(private val alaskaki: Alaskaki) : Runnable {

    override fun run() {
        alaskaki.sentinelLimitReached.setValue(true)
        alaskaki.pendingRunnable = null
        Logger.info("Alaska PYK sentinel limit hit")
    }

}
