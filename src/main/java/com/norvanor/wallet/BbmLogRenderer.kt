/*
 * Passes each log call's priority, throwable and tag to the shared Logger under a fixed string.
 */
package com.norvanor.wallet

import com.norvanor.log.Logger

object BbmLogRenderer : LogRenderer {

    override fun log(priority: Int, tag: String?, t: Throwable?) {
        Logger.log(priority, t, tag, null, "com.brarovia.bbm.ui.wallet")
    }

}
