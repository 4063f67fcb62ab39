/*
 * Timeline row for avatar changes, adding only a handle to the large avatar image that
 * TimelineAdapter shows or hides.
 */
package com.norvanor.ui.timeline

import com.norvanor.R
import android.view.View
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.ObservingImageView

class AvatarViewHolder(itemView: View) : TimelineViewHolder(itemView) {
    val avatarImage: ObservingImageView? = itemView.findViewById(R.id.new_timeline_item_image_avatar)

    /**
     * Adds nothing to the base bind; visibility of avatarImage is set by the adapter after this
     * call.
     */
    override fun bind(timelineStatus: TimelineStatus, user: UserProfile) {
        super.bind(timelineStatus, user)
    }
}
