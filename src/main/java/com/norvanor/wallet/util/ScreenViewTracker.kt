package com.norvanor.wallet.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.trackScreenView

/**
 * Added to a wallet screen's lifecycle: times each stay from resume to pause and reports it as a
 * screen view of the given screen, with the entry source.
 */
class ScreenViewTracker(private val screen: String, private val source: String?) : LifecycleObserver {

    private var resumedAt = 0L

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumedAt = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (resumedAt == 0L) return
        WalletManager.getTracker().trackScreenView(source, screen, System.currentTimeMillis() - resumedAt, null)
        resumedAt = 0L
    }
}
