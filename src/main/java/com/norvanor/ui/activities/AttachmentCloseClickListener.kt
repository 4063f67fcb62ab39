/*
 * Clears the activity's current attachment whenever the attached view is clicked.
 */
package com.norvanor.ui.activities

import android.view.View

internal class AttachmentCloseClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        ConversationActivity.clearAttachment(activity)
    }
}
