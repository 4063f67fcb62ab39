/*
 * Fills a shared-photo timeline row. The optional description is escaped and then shown or hidden,
 * and the photo is loaded with Glide from a local file or a web address. A non-SharePhoto event
 * hides the description and leaves the image empty instead of throwing.
 */
package com.norvanor.ui.timeline

import com.norvanor.R
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent as TimelineStatus
import com.norvanor.ui.InlineImageTextView
import com.norvanor.util.image.ImageUtil
import java.io.File

class SharePhotoViewHolder(itemView: View) : TimelineViewHolder(itemView) {
    private val image: ImageView? = itemView.findViewById(R.id.new_timeline_item_image)
    private val description: InlineImageTextView? = itemView.findViewById(R.id.new_timeline_item_description)

    override fun bind(timelineStatus: TimelineStatus, user: UserProfile) {
        super.bind(timelineStatus, user)

        val sharePhotoStatus = timelineStatus as? TimelineStatus.SharePhoto
        val descriptionMessage = sharePhotoStatus?.description
        // Null and empty descriptions both hide the view, so no blank gap is left.
        if (descriptionMessage.isNullOrEmpty()) {
            description?.visibility = View.GONE
        } else {
            description?.visibility = View.VISIBLE
            description?.setHtmlText(TextUtils.htmlEncode(descriptionMessage))
        }

        // Cleared first because a recycled holder still shows the previous row's drawable; with a
        // null url the image stays empty.
        image?.setImageDrawable(null)
        val imageUrl = sharePhotoStatus?.url
        if (imageUrl != null) {
            // Anything not starting with "http" is treated as a local file path
            if (!imageUrl.startsWith("http")) {
                val myImage = Uri.fromFile(File(imageUrl))
                // Loading is skipped whenever ImageUtil.isViewDestroyed reports true for this
                // row's view.
                if (!ImageUtil.isViewDestroyed(itemView)) {
                    Glide.with(itemView.context).load(myImage).into(image)
                }
            } else if (!ImageUtil.isViewDestroyed(itemView)) {
                Glide.with(itemView.context).load(imageUrl).into(image)
            }
        }
    }
}
