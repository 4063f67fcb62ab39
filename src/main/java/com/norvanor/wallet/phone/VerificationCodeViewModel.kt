package com.norvanor.wallet.phone

import android.arch.lifecycle.l
import android.arch.lifecycle.q
import com.norvanor.wallet.WalletManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class VerificationCodeViewModel : q() {

    /**
     * Read from config on every access, so each countdown start uses the current timeout.
     */
    private val codeTimeout: Long get() = WalletManager.accessors.config.codeTimeout

    val events = l<VerificationEvent>()
    val countdown = l<Long>()

    init {
        // The countdown starts as soon as the view model is created.
        startCountdown()
    }

    fun startCountdown() {
        // The ticks count down from here: with 60, there are 60 ticks, the first at once, ending
        // at 0.
        countdown.a(codeTimeout)
        events.a(TimerStartedEvent())
        // Each tick lowers the remaining seconds by one; completion ends the timer.
        Observable.intervalRange(0, codeTimeout, 0, 1, TimeUnit.SECONDS)
                .map { countdown.a()!! - 1 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(b.b.k.a_2.a())
                .subscribe({ countdown.a(it) }, { }, { events.a(TimerFinishedEvent()) })
    }
}
