/*
 * Row holder for avatar updates; its binding adds nothing beyond StatusViewHolder's own.
 */
package com.norvanor.timeline

import android.view.View
import com.norvanor.R
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent
import com.norvanor.ui.ObservingImageView

class AvatarViewHolder(itemView: View?) : StatusViewHolder(itemView) {
    /**
     * Null if itemView is null or the view found is not an ObservingImageView.
     */
    var avatarImage: ObservingImageView? = itemView?.findViewById<View>(R.id.profile_update_image) as? ObservingImageView

    override fun bindStatus(timelineStatus: TimelineEvent, user: UserProfile) {
        super.bindStatus(timelineStatus, user)
    }
}
