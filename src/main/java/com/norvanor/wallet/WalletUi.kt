/*
 * Host-facing wallet entry points: launch from an activity or support fragment, close, reset, and
 * read a possibly null Balance.
 */
package com.norvanor.wallet

import android.app.Activity
import android.os.Bundle
import com.norvanor.wallet.auth.Balance

interface WalletUi {

    fun launch(activity: Activity, requestCode: Int, options: Bundle?)

    fun launch(fragment: android.support.v4.app.Fragment, requestCode: Int, options: Bundle?)

    fun close()

    fun reset()

    fun getUser(): Balance?
}
