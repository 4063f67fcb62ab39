/*
 * Reports throwables to Crashlytics only when an instance exists and the throwable is a
 * LoggableException.
 */
package com.norvanor.wallet

import com.crashlytics.android.Crashlytics
import com.norvanor.wallet.exception.LoggableException

object CrashlyticsRenderer : LogRenderer {

    override fun log(priority: Int, tag: String?, t: Throwable?) {
        // Plain exceptions and calls without a throwable are dropped here.
        if (Crashlytics.getInstance() != null && t != null && t is LoggableException) {
            Crashlytics.logException(t)
        }
    }
}
