package com.norvanor.async2

import b.b.Scheduler
import b.b.k.Schedulers
import java.util.concurrent.Executors

object AssetSchedulers {
    /**
     * A single thread backs this scheduler, so asset tasks run one at a time, in order.
     */
    private val assetSchedulers = Schedulers.from(Executors.newSingleThreadExecutor())

    @JvmStatic
    fun getAssetScheduler(): Scheduler {
        return SchedulerHooks.decorate(assetSchedulers)
    }
}
