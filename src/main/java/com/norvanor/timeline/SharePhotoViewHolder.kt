/*
 * Binds a shared-photo row. After the base binding it either shows the escaped description or
 * hides it, then clears the old image. It then loads the url with Glide: as a remote address if
 * the url starts with "http", otherwise as a local file path.
 */
package com.norvanor.timeline

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvanor.R
import com.norvanor.chat.UserProfile
import com.norvanor.timeline.model.TimelineEvent
import com.norvanor.ui.InlineImageTextView
import com.norvanor.util.image.ImageUtil
import java.io.File

class SharePhotoViewHolder(itemView: View?) : StatusViewHolder(itemView) {

    private var shareImage: ImageView? = itemView?.findViewById<View>(R.id.profile_share_photo) as? ImageView
    private var descriptionText: InlineImageTextView? = itemView?.findViewById<View>(R.id.profile_description_share_photo) as? InlineImageTextView

    override fun bindStatus(timelineStatus: TimelineEvent, user: UserProfile) {
        super.bindStatus(timelineStatus, user)
        // An event that is not a SharePhoto leaves sharePhoto null, so the description is
        // hidden and no image loads.
        val sharePhoto = timelineStatus as? TimelineEvent.SharePhoto
        if (sharePhoto?.description.isNullOrEmpty()) {
            descriptionText?.visibility = View.GONE
        } else {
            descriptionText?.visibility = View.VISIBLE
            // htmlEncode escapes characters such as < and & so the description shows as literal
            // text instead of being read as markup.
            descriptionText?.setHtmlText(TextUtils.htmlEncode(sharePhoto?.description))
        }
        // Cleared first so a reused holder never shows the previous row's photo while loading, or
        // when this event has no url.
        shareImage?.setImageDrawable(null)
        sharePhoto?.url?.let {
            // This test also matches "https" urls.
            if (it.startsWith("http")) {
                if (!ImageUtil.isViewDestroyed(itemView)) Glide.with(itemView.context).load(it).into(shareImage)
            } else {
                // Not a remote url: load it as a local file
                val photoUri = Uri.fromFile(File(it))
                if (!ImageUtil.isViewDestroyed(itemView)) Glide.with(itemView.context).load(photoUri).into(shareImage)
            }
        }
    }
}
