/*
 * Logs the remove-attachment gesture and clears the activity's current attachment, the same steps
 * as RemoveAttachmentButtonListener.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.log.Logger

internal class RemoveAttachmentClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.logGesture("mAttachmentView RemoveAttachment Clicked", ConversationActivity::class.java)
        ConversationActivity.clearAttachment(activity)
    }
}
