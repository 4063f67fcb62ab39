/*
 * Marks the activity window secure when run.
 */
package com.norvanor.ui.activities

import android.view.WindowManager

class GroupSecureWindowRunnable(private val activity: GroupConversationActivity) : Runnable {

    override fun run() {
        // The mask equals the flag, so other window flags stay unchanged.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
