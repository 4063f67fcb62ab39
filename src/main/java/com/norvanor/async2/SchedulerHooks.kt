/*
 * Applies an optional hook to schedulers, falling back to the base when the hook is absent or
 * returns null.
 */
package com.norvanor.async2

import io.reactivex.Scheduler

object SchedulerHooks {
    private var schedulerHook: ((Scheduler) -> Scheduler?)? = null

    @JvmStatic
    fun decorate(base: Scheduler): Scheduler {
        return schedulerHook?.invoke(base) ?: base
    }
}
