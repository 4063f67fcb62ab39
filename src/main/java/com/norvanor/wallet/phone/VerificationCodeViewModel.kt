/*
 * Runs the code-entry countdown and reports its progress through LiveData. At creation, and again
 * on each startCountdown call, it reads the configured timeout in seconds and publishes it. It
 * then counts down once per second on the main thread and posts timer start and finish events. All
 * subscriptions are disposed together in onCleared.
 */
package com.norvanor.wallet.phone

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.norvanor.wallet.WalletManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class VerificationCodeViewModel : ViewModel() {

    private val codeTimeout: Long get() = WalletManager.accessors.config.timeout

    val events = MutableLiveData<VerificationEvent>()
    val countdown = MutableLiveData<Long>()
    private val disposables = CompositeDisposable()

    init {
        startCountdown()
    }

    /**
     * With a timeout of 30, countdown shows 30 and then 29 at once, reaches 0 after 29 seconds,
     * and then TimerFinishedEvent is posted. The caller must be on the main thread.
     */
    fun startCountdown() {
        val timeout = codeTimeout
        countdown.setValue(timeout)
        events.setValue(TimerStartedEvent())
        // Each tick lowers the remaining seconds by one; completion ends the timer.
        disposables.add(Observable.intervalRange(0, timeout, 0, 1, TimeUnit.SECONDS)
                .map { timeout - 1 - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe({ countdown.setValue(it) }, { }, { events.setValue(TimerFinishedEvent()) }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
