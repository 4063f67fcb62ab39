package com.norvanor.ui.timeline

import android.text.TextUtils
import android.view.View
import com.norvanor.AppResources
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.InlineImageTextView

class PostViewHolder(itemView: View) : TimelineViewHolder(itemView) {
    private val updateMessage: InlineImageTextView? = itemView.findViewById(AppResources.ViewIds.new_timeline_item_update_message)

    override fun bind(timelineStatus: TimelineStatus, user: UserProfile) {
        super.bind(timelineStatus, user)
        // The status must be a PersonalMessage, or the cast throws. The text is encoded so it
        // shows literally rather than as markup.
        updateMessage?.setHtmlText(TextUtils.htmlEncode((timelineStatus as TimelineStatus.PersonalMessage).newData ?: ""))
    }
}
