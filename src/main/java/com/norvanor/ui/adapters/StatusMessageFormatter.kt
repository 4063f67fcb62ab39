/*
 * Works out the icon and preview text shown for a conversation in a list. For one-to-one
 * conversations, getStatusIcon supplies only an icon. For group chats, buildStatusMessage pairs an
 * icon with text in a StatusMessage. setStatusMessage then applies the icon to a TextView. In both
 * paths a saved draft takes priority over the latest message.
 */
package com.norvanor.ui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.norvanor.R
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.ChatConversation as Conversation
import com.norvanor.chat.Message
import com.norvanor.group.Chat
import com.norvanor.group.GroupStore
import com.norvanor.ui.messages.MessageViewHelper
import com.norvanor.util.GroupUtils
import com.norvanor.util.StringUtils

class StatusMessageFormatter(val context: Context, val bbmdsModel: BbmdsModel, private val groupsModel: GroupStore) {

    data class StatusMessage(val statusIconResId: Int, private val typeIconResId: Int, val message: String) {
        /**
         * Fills the type icon with the empty placeholder when the caller gives none.
         */
        constructor(statusIconResId: Int, message: String) : this(statusIconResId, R.drawable.ic_item_empty, message)
    }

    fun getStatusIcon(conv: Conversation, msg: Message): Int {
        var icon = R.drawable.ic_item_empty

        // The checks run in order and the first match decides: draft, then incoming, then
        // call-event or other view type, then recalled, and finally the outgoing status icons.
        val draftMessage = conv.draft.optString("message")
        if (!draftMessage.isNullOrEmpty()) {
            icon = R.drawable.ic_message_draft
        } else if (msg.incoming) {
            icon = R.drawable.ic_item_empty
        } else if (arrayListOf(MessageListAdapter.ViewType.ITEM_VIEW_TYPE_CALL_EVENT, MessageListAdapter.ViewType.ITEM_VIEW_TYPE_OTHER)
                        .contains(com.norvanor.messages.chat.MessageListAdapter.getMessageViewType(bbmdsModel, msg, true))) {
            icon = R.drawable.ic_item_empty
        } else if (msg.recallStatus != Message.RecallStatus.Unspecified) {
            icon = R.drawable.ic_item_empty
        } else {
            // In an outgoing conversation, a Read or Delivered message returns the sent icon at
            // once and skips the broadcast and failed checks below.
            if (conv.isOutgoing) {
                when (msg.status) {
                    Message.MessageStatus.Read, Message.MessageStatus.Delivered -> return R.drawable.ic_sent
                    else -> {
                    }
                }
            }
            icon = when {
                msg.type == Message.MessageType.Broadcast -> R.drawable.ic_message_broadcast
                msg.status == Message.MessageStatus.Failed -> R.drawable.ic_failed_small
                else -> MessageViewHelper.getMessageIcon(false, msg).iconRes
            }
        }
        return icon
    }

    fun buildStatusMessage(conversation: Chat, groupMessage: com.norvanor.group.GroupMessage?): StatusMessage {
        var icon = R.drawable.ic_item_empty
        // A non-empty group setting for the chat's uri counts as a draft. It sets the draft icon
        // and is also used as the preview text.
        if (hasGroupDraft(groupsModel, conversation)) {
            icon = R.drawable.ic_message_draft
        }

        val latestMsg = if (hasGroupDraft(groupsModel, conversation)) {
                groupsModel.getSetting(conversation.uri)
        } else if (groupMessage == null) {
                conversation.latestMessage
        } else {
                var msg = StringUtils.sanitize(GroupUtils.getMessageNotificationText(this.context, groupMessage, conversation.latestMessage))
                // Only incoming text messages get the sender's display name and a colon in front.
                // For example, a sender named X writing "hi" shows as "X: hi".
                if (groupMessage.incoming && groupMessage.type == com.norvanor.group.GroupMessage.MessageType.Text) {
                    msg = groupsModel.getGroupContact(groupMessage.senderUri).displayName + ": " + msg
                }
                msg
            }
        return StatusMessage(icon, latestMsg)
    }

    companion object {
        @JvmStatic
        fun hasDraftMessage(conversation: Conversation): Boolean {
            val message = conversation.draft.optString("message")
            return message != null && message.length != 0
        }

        /**
         * The chat's uri is the key for its stored draft, and an empty string counts as no draft.
         */
        private fun hasGroupDraft(groupsModel: GroupStore, conversation: Chat): Boolean {
            val draft = groupsModel.getSetting(conversation.uri)
            return draft != null && draft.length != 0
        }

        @JvmStatic
        fun setStatusMessage(statusMessageTextLabel: TextView, statusMessage: StatusMessage) {
            // The empty placeholder means no icon, so all compound drawables are cleared instead
            // of drawing a blank image.
            if (statusMessage.statusIconResId == R.drawable.ic_item_empty) {
                statusMessageTextLabel.setCompoundDrawables(null, null, null, null)
            } else {
                val context = statusMessageTextLabel.context
                val statusIcon = ContextCompat.getDrawable(context, statusMessage.statusIconResId)
                MessageViewHelper.setStatusDrawable(context.resources, statusMessageTextLabel, statusIcon)
            }
        }
    }
}
