/*
 * Timeline row for a personal message, showing the message text below the shared header.
 */
package com.norvanor.ui.timeline

import com.norvanor.R
import android.text.TextUtils
import android.view.View
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.InlineImageTextView

class PostViewHolder(itemView: View) : TimelineViewHolder(itemView) {
    private val updateMessage: InlineImageTextView? = itemView.findViewById(R.id.new_timeline_item_update_message)

    override fun bind(timelineStatus: TimelineStatus, user: UserProfile) {
        super.bind(timelineStatus, user)
        // Hard cast, so only PersonalMessage events may reach here. The text is HTML-escaped so
        // markup shows literally, and null becomes empty.
        updateMessage?.setHtmlText(TextUtils.htmlEncode((timelineStatus as TimelineStatus.PersonalMessage).newData ?: ""))
    }
}
