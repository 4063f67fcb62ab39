/*
 * Sets FLAG_SECURE on the activity's window, which keeps its content out of screenshots and off
 * non-secure displays.
 */
package com.norvanor.ui.activities

import android.view.WindowManager

internal class SetSecureFlagRunnable(private val activity: ConversationActivity) : Runnable {
    override fun run() {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
