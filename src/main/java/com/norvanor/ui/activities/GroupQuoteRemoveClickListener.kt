/*
 * Clears the activity's attachment on click and logs a debug line tagged with the activity class.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.log.Logger

class GroupQuoteRemoveClickListener(private val activity: GroupConversationActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        Logger.debug("mAttachmentView RemoveAttachment Clicked", GroupConversationActivity::class.java)
        activity.clearAttachment()
    }
}
