/*
 * Builds a handler shaped for retryWhen: each upstream error is checked with a caller predicate,
 * given the number of retries so far, and either a delay timer or the error itself is returned.
 * The timer's emission signals a retry, and the returned error ends the chain. Each retry waits
 * five seconds longer than the last, timed on the computation scheduler. The retry count lives in
 * the handler instance, so all errors routed through one handler share it.
 */
package com.norvanor.async2

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.norvanor.assetssharing.shouldRetryHttpRequest
import com.norvanor.log.Logger
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

object ExponentialBackoff {
    @JvmStatic
    fun retryWithBackoff(shouldRetry: (Int, Throwable) -> Boolean): Function<Flowable<Throwable>, Publisher<*>> {
        val scheduler = Schedulers.computation()
        return RetryHandler(shouldRetry, scheduler)
    }

    class RetryHandler(
        private val shouldRetry: (Int, Throwable) -> Boolean,
        private val scheduler: Scheduler
    ) : Function<Flowable<Throwable>, Publisher<*>> {
        private var attempts = 0

        override fun apply(errorSignal: Flowable<Throwable>): Publisher<*> {
            Logger.info("Registering Exponential Backoff")
            // switchMap drops any timer still pending when a newer error arrives, so only the
            // latest error's delay can trigger a retry.
            return errorSignal
                .switchMap(BackoffDelay())
        }

        private inner class BackoffDelay : Function<Throwable, Flowable<Long>> {
            override fun apply(error: Throwable): Flowable<Long> {
                Logger.info("Error arrived ${shouldRetryHttpRequest(attempts, error)}")
                return if (shouldRetry(attempts, error)) {
                    // Worked: attempts 0 gives 5000 ms, 1 gives 10000 ms, 2 gives 15000 ms; the
                    // count is raised only after the delay is computed.
                    val partialDelay = attempts * 5000L + 5000L
                    Logger.info("Scheduling exponential backoff after $partialDelay seconds")
                    attempts++

                    Flowable.timer(partialDelay.toLong(), TimeUnit.MILLISECONDS, scheduler)
                } else {
                    Logger.info("Stopping task after $attempts failure")
                    // Returning the error makes the handler's publisher fail, which stops retrying
                    // and passes the error downstream.
                    Flowable.error(error)
                }
            }
        }
    }
}
