/*
 * Measures how long the app stays in the foreground and reports that time as a single event.
 * Activity callbacks call onAppResumed, which cancels any pending pause timer and records a start
 * time only if none is set. Each pause starts a timer of gapMillis. If no activity returns before
 * it fires, the elapsed time minus the gap is reported through EventTracker, the start time is
 * cleared, and onSuccess or onFailed runs. Moving between activities therefore counts as one
 * continuous stretch.
 */
package com.norvanor.diagnostics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.norvanor.adapters.trackers.BBMEvent
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.log.Logger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * This class is just responsible for tracking time that a user has spent in app.
 */
class TimeInAppTracker @JvmOverloads constructor(
    private val tracker: EventTracker,
    private val onSuccess: Action = Action { },
    private val onFailed: Action = Action { }
) {

    /**
     * Gap tolerance in milliseconds between when an
     * Activity is paused and when it's started again
     */
    private val gapMillis = 1000L

    /**
     * Time in which the user resumed the application.
     * Set to zero if tracking has been reset or not yet started.
     */
    private var resumeTimeMillis = 0L

    private var disposables = CompositeDisposable()

    private val disposable: CompositeDisposable
        get() {
            // A disposed CompositeDisposable immediately disposes anything added to it, so after
            // onAppResumed disposes it, a new one is needed for the next pause timer.
            if (disposables.isDisposed) {
                disposables = CompositeDisposable()
            }

            return disposables
        }

    fun onAppResumed() {
        // Cancels any pause timer still waiting, so a return within gapMillis does not end the
        // stretch.
        disposable.dispose()

        var start = resumeTimeMillis

        // A start time that is already set is kept, so time keeps counting from the first resume.
        if (start < 1L) {
            start = System.currentTimeMillis()
        }

        resumeTimeMillis = start

        Logger.debug("Method time in app on activity resumed")
    }

    private fun reportTimeInApp() {
        val start = resumeTimeMillis

        val end = if (start < 1L) {
            0L
        } else {
            // The gap is subtracted because the timer fires gapMillis after the pause. For
            // example, resumed at 10,000 ms, paused at 70,000 ms and timer firing at 71,000 ms
            // gives 71,000 - 10,000 - 1,000 = 60,000 ms.
            System.currentTimeMillis() - start - gapMillis
        }

        Logger.debug("Tracking total time in app $end")

        val eventBuilder = BBMEvent.Builder()
        eventBuilder.eventName = trackerName
        // Integer division rounds down to whole seconds, so 60,999 ms is reported as 60.
        eventBuilder.customProperties = mapOf(Pair(durationKey, end / 1_000L))
        eventBuilder.plentyEnabled = true

        tracker.initialize(eventBuilder.build())
    }

    private fun resetTracking() {
        // Zero means no stretch is running, so the next onAppResumed starts a new clock.
        resumeTimeMillis = 0L
        Logger.debug("Reset tracking time in app")
    }

    inner class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // Each pause adds its own timer, and only a later onAppResumed cancels them.
            disposable.add(Observable.timer(gapMillis, TimeUnit.MILLISECONDS)
                    .doOnNext(CheckGapLogger)
                    .subscribe(GapPassedHandler(), GapErrorHandler()))
            Logger.debug("Method time in app on activity paused")
        }

        override fun onActivityResumed(activity: Activity) {
            onAppResumed()
        }

        override fun onActivityStarted(activity: Activity) {
            onAppResumed()
        }

        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
        /**
         * Creation, start and resume all call onAppResumed; once a start time is set, it stays
         * unchanged.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            onAppResumed()
        }
    }


    private object CheckGapLogger : Consumer<Long> {
        override fun accept(it: Long) {
            Logger.debug("Check gap on Activity Paused")
        }
    }

    private inner class GapPassedHandler : Consumer<Long> {
        override fun accept(it: Long) {
            Logger.debug("Tracking time in app on gap time $gapMillis millisecond is passed")
            reportTimeInApp()
            resetTracking()
            onSuccess.run()
        }
    }

    private inner class GapErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Logger.debug("Tracking time in app on error when check gap")
            // A timer error is handled like an elapsed gap: the time is still reported and reset,
            // but onFailed runs instead of onSuccess.
            reportTimeInApp()
            resetTracking()
            onFailed.run()
        }
    }

    companion object {
        private var trackerName = "BBM::TimeOnApp"
        private var durationKey = "duration"
    }
}
