/*
 * Builds a quote of a group message on the activity and shows the attachment area once the sender
 * is known.
 */
package com.norvanor.ui.activities

import com.norvanor.async.Condition
import com.norvanor.group.GroupMessage
import com.norvanor.log.Logger
import com.norvanor.util.TriState
import org.json.JSONException
import org.json.JSONObject

class GroupQuoteMessageCondition(private val activity: GroupConversationActivity, private val message: GroupMessage) : Condition {


    override fun test(): Boolean {
        // The quote is replaced on every call, so a call that returns false leaves an empty quote
        // object.
        activity.quote = JSONObject()
        val contact = activity.groupsModel.getGroupContact(message.senderUri)
        if (contact.visibility == TriState.MAYBE) {
            return false
        }
        try {
            activity.quote!!.put("source", contact.displayName)
            activity.quote!!.put("text", message.text)
            // The timestamp is stored as a string, not a number.
            activity.quote!!.put("timestamp", message.timestamp.toString())
        } catch (e: JSONException) {
            // A JSON failure is only logged, and the attachment is still shown with whatever
            // fields were set.
            Logger.error(e, "error generating quote object")
        }

        activity.setAttachmentShown(true)
        return true
    }
}
