/*
 * Looks up the views of an inflated asset preview layout and supplies listeners for video playback
 * and caption expansion. Play/pause clicks and the completion handler installed on prepare both
 * toggle the same overlay, which is hidden while playing and shown when paused or finished.
 */
package com.norvanor.assetssharing.media

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.norvanor.R
import com.norvanor.models.MediaItemJson
import com.norvanor.thirdparty.android.widget.BbmVideoView
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.TouchImageView

class AssetViewHolder(inflated: View) {
    /**
     * Each lookup uses !! or a cast, so a layout that lacks these ids or holds a different view
     * type fails when the holder is constructed.
     */
    val previewContainer= inflated.findViewById<FrameLayout>(R.id.video_preview_container)!!
    val videoView= inflated.findViewById<View>(R.id.video_preview) as BbmVideoView
    val imageViewer= inflated.findViewById<TouchImageView>(R.id.viewer)!!
    internal val videoSectionOverlay = inflated.findViewById<ImageView>(R.id.preview_video_section)!!
    val captionText: TextView = inflated.findViewById<InlineImageTextView>(R.id.pic_caption_text)!!
    val senderNameText: TextView = inflated.findViewById<InlineImageTextView>(R.id.pic_sender_name_text)!!

    // Position the video returns to once playback completes
    val seekPosition: Int = 100

    class PlayPauseListener(val holder: AssetViewHolder) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Chooses by isPlaying at click time: starting hides the overlay, and pausing shows it
            // again.
            if (!holder.videoView.isPlaying) {
                holder.videoSectionOverlay.visibility = View.GONE
                holder.videoView.start()
            } else {
                holder.videoSectionOverlay.visibility = View.VISIBLE
                holder.videoView.pause()
            }
        }
    }

    class VideoPreparedListener(val holder: AssetViewHolder) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer?) {
            // The completion handler is set only after the player is prepared. When playback
            // finishes it seeks to seekPosition, in milliseconds, and shows the overlay again, so
            // the next click restarts playback.
            player!!.setOnCompletionListener {
                it.seekTo(holder.seekPosition)
                holder.videoSectionOverlay.visibility = View.VISIBLE
            }
        }
    }

    class ToggleCaptionListener(val captionView: InlineImageTextView,
                                val mediaItem: MediaItemJson,
                                val assetItem: AssetMediaItem) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The flag on the AssetMediaItem is flipped before it is read, so the stored state and
            // the view's line limit stay in step; true means one line.
            assetItem.singleLine = !assetItem.singleLine

            if (assetItem.singleLine) {
                captionView.maxLines = 1
            } else {
                captionView.maxLines = Int.MAX_VALUE
            }
        }
    }
}
