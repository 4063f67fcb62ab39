/*
 * Hands out one shared single-thread scheduler, passing it through SchedulerHooks.decorate, which
 * returns the base scheduler unchanged when no hook is set.
 */
package com.norvanor.async2

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

object AssetSchedulers {
    /**
     * Created once, so all work on this scheduler runs one task at a time on the same thread.
     */
    private val assetSchedulers = Schedulers.from(Executors.newSingleThreadExecutor())

    @JvmStatic
    fun getAssetScheduler(): Scheduler {
        return SchedulerHooks.decorate(assetSchedulers)
    }
}
