/*
 * Binds one timeline status row: it builds a localized, HTML-formatted sentence from the event
 * type and the user's name, and shows the event time. Views are looked up once at construction,
 * while bindStatus runs on every bind and is open so subclasses can extend it.
 */
package com.norvanor.timeline

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.norvanor.R
import com.norvanor.chat.UserProfile
import com.norvanor.chat.text.BbmdsUtil
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.InlineImageTextView
import com.norvanor.util.TimeFormatter

open class StatusViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
    private val messageView: InlineImageTextView?
    private val dateView: TextView?

    init {
        // The as? cast leaves the field null when the layout lacks the view or holds another type,
        // and bindStatus then skips that part.
        messageView = itemView?.findViewById(R.id.profile_update_message) as? InlineImageTextView
        dateView = itemView?.findViewById(R.id.profile_update_date) as? TextView
    }

    open fun bindStatus(timelineStatus: TimelineStatus, user: UserProfile) {
        if (messageView != null) {
            val context: Context = itemView.context
            val displayName: String = BbmdsUtil.getUserName(user)
            val displayString: String

            // User-supplied texts are HTML-escaped because setHtmlText renders markup, and a null
            // old or new value becomes an empty string. An unmatched type gets a generic message.
            when (timelineStatus.type) {
                "DisplayName" -> {
                    val status = timelineStatus as TimelineStatus.DisplayName
                    displayString = context.getString(R.string.update_list_displayname, TextUtils.htmlEncode(status.oldData ?: ""), TextUtils.htmlEncode(status.newData ?: ""))
                }
                "PersonalMessage" -> {
                    val status = timelineStatus as TimelineStatus.PersonalMessage
                    displayString = context.getString(R.string.update_list_personalmessage, displayName, TextUtils.htmlEncode(status.newData ?: ""))
                }
                "SharePhoto" -> displayString = context.getString(R.string.update_list_shared_photo, displayName)
                "Avatar" -> displayString = context.getString(R.string.update_list_avatar, displayName)
                else -> displayString = context.getString(R.string.update_list_type_unknown)
            }
            messageView.setHtmlText(displayString)

        }

        if (dateView != null) {
            // Integer division by 1000 before formatting, e.g. 1,699,999 becomes 1,699.
            dateView.text = TimeFormatter.formatDate(itemView.context, ((timelineStatus.timestamp as Long) / 1000))
        }
    }
}
