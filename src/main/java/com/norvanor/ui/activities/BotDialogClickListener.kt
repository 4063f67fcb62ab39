/*
 * Dismisses the activity's bot dialog on click, and does nothing when that dialog is not showing.
 */
package com.norvanor.ui.activities

import android.view.View

internal class BotDialogClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ConversationActivity.isBotDialogShowing(activity)) {
            ConversationActivity.dismissBotDialog(activity)
        }
    }
}
