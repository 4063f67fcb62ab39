/*
 * Feeds a fixed list of one user's timeline events into a RecyclerView. getItemViewType maps each
 * event's type string to a layout id, onCreateViewHolder inflates that layout and picks the
 * matching holder, and onBindViewHolder binds it. Avatar rows also depend on bind order through
 * lastTimestamp.
 */
package com.norvanor.ui.timeline

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus

class TimelineAdapter(private val statuses: List<TimelineStatus>, private val user: UserProfile, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Largest avatar timestamp bound so far. It starts at -1 so the first avatar row with a
     * non-negative timestamp qualifies, and it is never reset.
     */
    private var lastTimestamp: Long = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val timelineHolder = holder as TimelineViewHolder
        val timelineStatus = statuses[position]
        when (timelineHolder) {
            is AvatarViewHolder -> {
                timelineHolder.bind(timelineStatus, this.user)
                timelineHolder.avatarImage?.visibility = View.GONE
                // Only the latest avatar update bound so far shows the current avatar image
                if (timelineStatus.timestamp!! >= lastTimestamp) {
                    lastTimestamp = timelineStatus.timestamp!!
                    timelineHolder.avatarImage?.visibility = View.VISIBLE
                    timelineHolder.avatarImage?.setObservableImage(Alaskaki.getDataModel().getAvatar(user.uri, this.user.avatarHash))
                    timelineHolder.avatarImage?.scaleType = ImageView.ScaleType.FIT_XY
                    timelineHolder.avatarImage?.adjustViewBounds = true
                }
            }
            else -> {
                timelineHolder.bind(timelineStatus, user)
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is itself a layout id, so it can be inflated directly.
        val itemView = LayoutInflater.from(group.context).inflate(viewType, group, false)

        return when (viewType) {
            R.layout.list_item_new_timeline_post -> PostViewHolder(itemView)
            R.layout.list_item_new_timeline_share_photo -> SharePhotoViewHolder(itemView)
            R.layout.list_item_new_timeline_avatar -> AvatarViewHolder(itemView)
            // DisplayName rows need only the base holder, whose bind writes the old and new names.
            R.layout.list_item_new_timeline_display_name -> TimelineViewHolder(itemView)
            else -> PostViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return statuses.size
    }

    override fun getItemViewType(position: Int): Int {
        // Unknown type strings fall back to the post layout, matching the fallback holder chosen
        // in onCreateViewHolder.
        return when (statuses[position].type) {
            "PersonalMessage" -> R.layout.list_item_new_timeline_post
            "SharePhoto" -> R.layout.list_item_new_timeline_share_photo
            "Avatar" -> R.layout.list_item_new_timeline_avatar
            "DisplayName" -> R.layout.list_item_new_timeline_display_name
            else -> R.layout.list_item_new_timeline_post
        }
    }
}
