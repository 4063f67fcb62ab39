package com.norvanor.wallet.phone

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.norvanor.wallet.WalletManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VerificationCodeViewModel : ViewModel() {

    /**
     * Read from config on every access, so each countdown start uses the current timeout.
     */
    private val codeTimeout: Long get() = WalletManager.accessors.config.timeout

    val events = MutableLiveData<VerificationEvent>()
    val countdown = MutableLiveData<Long>()

    init {
        // The countdown starts as soon as the view model is created.
        startCountdown()
    }

    fun startCountdown() {
        // The ticks count down from here: with 60, there are 60 ticks, the first at once, ending
        // at 0.
        countdown.setValue(codeTimeout)
        events.setValue(TimerStartedEvent())
        // Each tick lowers the remaining seconds by one; completion ends the timer.
        Observable.intervalRange(0, codeTimeout, 0, 1, TimeUnit.SECONDS)
                .map { countdown.value!! - 1 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe({ countdown.setValue(it) }, { }, { events.setValue(TimerFinishedEvent()) })
    }
}
