/*
 * Logs the quick-share gesture, attaches a contact card to the conversation, then resets the input
 * panel's options.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.log.Logger

internal class QuickShareContactClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        Logger.logGesture("quickshare attach contact clicked", ConversationActivity::class.java)
        ConversationActivity.attachContactCard(activity)
        activity.inputPanel.resetOptions()
    }
}
