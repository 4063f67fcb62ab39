package com.norvanor.wallet.auth

import android.view.View
import b.b.l.b_2

internal class WalletClickListener internal constructor(internal val clicks: b_2<Any>) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Each tap becomes one new event. Throttling happens where the events are subscribed.
        clicks.onNext(Any())
    }
}
