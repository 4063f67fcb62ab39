/*
 * Feeds a RecyclerView with one user's timeline statuses, picking a row layout per status type and
 * adding a loading row while isLoading is set. Layout resource ids double as view types:
 * getItemViewType returns one, onCreateViewHolder inflates it and picks the matching holder, and
 * onBindViewHolder fills it. lastTimestamp is state shared across binds.
 */
package com.norvanor.timeline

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

class TimelineAdapter(private var timelineStatuses: List<TimelineStatus>, private val user: UserProfile, private val context: Context) : RecyclerView.Adapter<StatusViewHolder>() {
    var isLoading: Boolean = false
    var hasMore: Boolean = false
    /**
     * Starts at -1 so the first avatar update bound passes the >= check, given a timestamp of 0 or
     * more.
     */
    var lastTimestamp = -1L

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        // The extra loading row sits past the end of the list and has nothing to bind.
        if (position < timelineStatuses.size) {
            val status = timelineStatuses[position]
            when (holder) {
                is AvatarViewHolder -> {
                    holder.bindStatus(status, user)

                    // Hidden first because a recycled holder may still show an earlier image.
                    // Example: binding timestamps 200 then 100 hides the image on 100, and
                    // rebinding 200 shows it again since the check is >=.
                    holder.avatarImage?.setVisibility(View.GONE)
                    // The avatar image is shown only on the newest avatar update bound so far
                    if (status.timestamp!! >= lastTimestamp) {
                        lastTimestamp = status.timestamp!!
                        holder.avatarImage?.setVisibility(View.VISIBLE)
                        holder.avatarImage?.setObservableImage(Alaskaki.getDataModel().getAvatar(user.uri, user.avatarHash))
                        holder.avatarImage?.scaleType = ImageView.ScaleType.FIT_XY
                        holder.avatarImage?.adjustViewBounds = true
                    }
                }
                is SharePhotoViewHolder -> holder.bindStatus(status, user)
                else -> holder?.bindStatus(status, user)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.list_item_profile_avatar_updates -> AvatarViewHolder(v)
            R.layout.list_item_profile_post_share_photo -> SharePhotoViewHolder(v)
            R.layout.list_item_loading -> EmptyTimelineViewHolder(v)
            else -> StatusViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        when {
            // With 5 statuses and isLoading set, itemCount is 6, so position 5 gets the loading
            // layout.
            isLoading && position == itemCount - 1 -> return R.layout.list_item_loading
            else -> when (timelineStatuses[position].type) {
                "SharePhoto" -> return R.layout.list_item_profile_post_share_photo
                "Avatar" -> return R.layout.list_item_profile_avatar_updates
                else -> return R.layout.list_item_profile_updates
            }
        }
    }

    override fun getItemCount(): Int {
        // The loading row is added only when the list is not empty, so an empty list shows no rows
        // at all.
        return if (isLoading && timelineStatuses.size > 0) timelineStatuses.size + 1 else timelineStatuses.size
    }
}
