/*
 * Clears FLAG_SECURE on the activity's window, undoing what SetSecureFlagRunnable sets.
 */
package com.norvanor.ui.activities

import android.view.WindowManager

internal class ClearSecureFlagRunnable(private val activity: ConversationActivity) : Runnable {
    override fun run() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
