/*
 * Pushes a new, data-free object onto the given subject for every click on the view.
 */
package com.norvanor.wallet.auth

import android.view.View
import io.reactivex.subjects.Subject

internal class WalletClickListener internal constructor(internal val clicks: Subject<Any>) : View.OnClickListener {

    override fun onClick(view: View?) {
        clicks.onNext(Any())
    }
}
