/*
 * Builds one pager page per media item: a video player or a Glide-loaded image, plus the caption
 * and sender name. Inflated pages are stored in a cache keyed by position, and all three page
 * callbacks share it. instantiateItem creates or reuses a page, setPrimaryItem pauses playing
 * videos on the other cached pages, and destroyItem detaches a page and drops it from the cache.
 */
package com.norvanor.ui.activities

import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvanor.R
import com.norvanor.assetssharing.media.AssetMediaItem
import com.norvanor.assetssharing.media.AssetViewHolder
import com.norvanor.models.MediaItemJson
import com.norvanor.thirdparty.android.widget.BbmVideoView
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.TouchImageView
import com.norvanor.util.image.ImageUtil
import java.util.HashMap

/**
 * The primary constructor is private, so callers start with the empty list and assign
 * mediaItemList afterwards.
 */
class MediaPagerAdapter private constructor(var mediaItemList: List<AssetMediaItem>) : PagerAdapter() {

    /**
     * Holds a page's view only between instantiateItem and destroyItem for that position.
     */
    private val viewCache = HashMap<Int, View>()

    constructor() : this(emptyList())

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A cached view is reused without being added again; only a freshly inflated view is
        // attached, because inflate is called with attachToRoot false.
        val view = viewCache[position] ?: let {
            LayoutInflater.from(container?.context).inflate(R.layout.view_asset_media_viewer,
                    container, false).also {
                viewCache.put(position, it)
                container?.addView(it)
            }
        }
        val viewHolder = AssetViewHolder(view)

        val mediaItem = mediaItemList[position]
        val messageMediaItem = mediaItem.mediaItemMessage
        // Video items show the preview container; every other media type takes the image branch.
        if (messageMediaItem.type == MediaItemJson.MediaType.Video) {
            viewHolder.previewContainer.visibility = View.VISIBLE
            viewHolder.imageViewer.visibility = View.GONE
            viewHolder.videoView.setVideoPath(messageMediaItem.path)
            viewHolder.videoView
                    .setOnPreparedListener(AssetViewHolder.VideoPreparedListener(viewHolder))
            viewHolder.videoView.seekTo(viewHolder.seekPosition)
            viewHolder.videoView.setOnClickListener(AssetViewHolder.PlayPauseListener(viewHolder))
        } else {
            viewHolder.imageViewer.visibility = View.VISIBLE
            viewHolder.previewContainer.visibility = View.GONE
            if (!ImageUtil.isViewDestroyed(viewHolder.imageViewer)) {
                Glide.with(viewHolder.imageViewer.context)
                        .load(messageMediaItem.path)
                        .into(viewHolder.imageViewer)
            }
        }

        val captionText = viewHolder.captionText.findViewById<InlineImageTextView>(
                R.id.pic_caption_text)
        captionText.text = messageMediaItem.caption
        // singleLine items get one caption line; all others get an effectively unlimited line
        // count.
        captionText.maxLines = if (mediaItem.singleLine) 1 else Integer.MAX_VALUE
        captionText.setOnClickListener(AssetViewHolder.ToggleCaptionListener(captionText,
                    messageMediaItem, mediaItem))

        with(captionText) {
            // Trimming first also hides captions that are only whitespace: "  " trims to "" and
            // the caption becomes GONE.
            visibility = if (TextUtils.isEmpty(messageMediaItem.caption.trim())) View.GONE
            else View.VISIBLE
        }

        viewHolder.senderNameText.text = messageMediaItem.displayName

        // The view itself is returned as the page key, which isViewFromObject matches by identity.
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        // Pause any other video page that is still playing
        mediaItemList.forEachIndexed { index, assetMediaItem ->
            if (assetMediaItem.mediaItemMessage.type == MediaItemJson.MediaType.Video &&
                    index != position) {
                // Pages missing from the cache give null and are skipped; with videos at 0 and 2
                // and the pager settling on 1, both are checked.
                val pageView = viewCache[index]
                val videoView = pageView?.findViewById<BbmVideoView>(R.id.video_preview)
                if (videoView?.isPlaying == true) {
                    videoView.pause()
                    viewCache[index]?.let {
                        val overlay = it.findViewById<ImageView>(
                                R.id.preview_video_section)
                        overlay?.let { it.visibility = View.VISIBLE }
                    }
                }
            }
        }
        super.setPrimaryItem(container, position, any)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cache entry is removed only after Glide.clear, so the lookup of the viewer still
        // succeeds.
        container?.removeView(obj as View)
        viewCache[position]?.let {
            val touchImageView = it.findViewById<TouchImageView>(R.id.viewer)
            Glide.clear(touchImageView)
        }
        viewCache.remove(position)
    }

    override fun getCount(): Int = mediaItemList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
