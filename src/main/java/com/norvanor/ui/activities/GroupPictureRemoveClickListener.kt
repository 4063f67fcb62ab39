/*
 * Clears the activity's attachment when the remove control is clicked.
 */
package com.norvanor.ui.activities

import android.view.View

class GroupPictureRemoveClickListener(private val activity: GroupConversationActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.clearAttachment()
    }
}
