/*
 * Forwards a group message into another conversation once the sender's contact can be resolved.
 * Until then isSatisfied returns false. When it passes, it builds the forward text, puts it on the
 * supplied intent and starts that intent from the activity.
 */
package com.norvanor.ui.activities

import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.ConditionalMonitor
import com.norvanor.d.text.ConversationText
import com.norvanor.group.GroupMessage
import com.norvanor.util.DateFormatUtils
import com.norvanor.util.GroupUtils
import com.norvanor.util.TriState

class GroupForwardMessageMonitor(private val activity: GroupConversationActivity, private val message: GroupMessage, private val intent: Intent) : ConditionalMonitor() {

    /**
     * Holds the sender's contact URI; it stays null until a call to isSatisfied passes every
     * check.
     */
    var contactId: String? = null

    override fun isSatisfied(): Boolean {
        val contact = activity.groupsModel.getGroupContact(message.senderUri)
        // A MAYBE visibility means the contact is not yet known, so the forward waits for a later
        // check.
        if (contact.visibility == TriState.MAYBE) {
            return false
        }

        val contactOpt = ConversationText.loadContactForPresence(contact)
        // Each failed check returns false, and no intent is started: the contact may be absent,
        // its share state may be MAYBE, or its URI may be empty.
        if (!contactOpt.isPresent) {
            return false
        } else if (contactOpt.get().shareState == TriState.MAYBE) {
            return false
        } else if (TextUtils.isEmpty(contactOpt.get().uri)) {
            return false
        } else {
            contactId = contactOpt.get().uri
        }

        // Date and time flags for the sent-at text
        val forwardMessage = String.format(
                activity.getString(R.string.forward_chat_sender_message_new), DateFormatUtils.formatDateTime(activity, message.timestamp * 1000L, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NUMERIC_DATE),
                Alaskaki.getDataModel().getUser(contactId).displayName,
                GroupUtils.stripUpgradeMarker(activity.resources, message.text))
        intent.putExtra("forwardMessageToConversation", forwardMessage)
        activity.startActivity(intent)
        return true
    }
}
