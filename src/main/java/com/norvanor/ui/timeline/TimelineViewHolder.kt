/*
 * Base holder for every timeline row. It binds the update time, the user's avatar and a header
 * line whose HTML text depends on the event type. Subclasses call this bind first and then fill
 * their own views.
 */
package com.norvanor.ui.timeline

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.chat.UserProfile
import com.norvanor.chat.text.BbmdsUtil
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.RoundedObservingImageView
import com.norvanor.util.TimeFormatter

open class TimelineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: RoundedObservingImageView = itemView.findViewById(R.id.new_timeline_item_avatar)
    private val updateDate: TextView = itemView.findViewById(R.id.new_timeline_item_update_date)
    private val displayName: InlineImageTextView = itemView.findViewById(R.id.new_timeline_item_display_name)

    open fun bind(timelineStatus: TimelineStatus, user: UserProfile) {
        val context = itemView.context
        // The timestamp is integer-divided by 1000 before formatting, so 1500999 becomes 1500; the
        // !! throws on a null timestamp.
        updateDate.text = TimeFormatter.formatTimestamp(context, timelineStatus.timestamp!! / 1000)
        avatar.setObservableImage(Alaskaki.getDataModel().getAvatar(user.uri, user.avatarHash))
        // Escaped because the name is placed into HTML text; a null name becomes empty.
        val userName = TextUtils.htmlEncode(BbmdsUtil.getUserName(user) ?: "")
        val displayNameText: String = when (timelineStatus.type) {
            "DisplayName" -> {
                // The cast also smart-casts timelineStatus, so newData on the next line needs no
                // second cast.
                val oldDisplayName = TextUtils.htmlEncode((timelineStatus as TimelineStatus.DisplayName).oldData ?: "")
                val newDisplayName = TextUtils.htmlEncode(timelineStatus.newData ?: "")
                context.getString(R.string.update_list_displayname, oldDisplayName, newDisplayName)
            }
            "Avatar" -> context.getString(R.string.update_list_avatar, userName)
            else -> context.getString(R.string.timeline_display_name, userName)
        }

        // The string is HTML, so the values put into it were escaped above.
        displayName.setHtmlText(displayNameText)
    }
}
