/*
 * Logs the quick-share gesture, then passes the activity to a chained call on its analyticsClient
 * keyed by PREVIEW_LINK.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.log.Logger

internal class QuickShareDropboxClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        Logger.logGesture("quickshare attach dropbox file", ConversationActivity::class.java)
        activity.analyticsClient.a(com.e.a.a.c_2.b_2.PREVIEW_LINK).a(activity)
    }
}
