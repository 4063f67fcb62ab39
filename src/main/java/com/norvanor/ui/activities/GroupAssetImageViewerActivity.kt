/*
 * Full-screen viewer for a single image whose path, sender name and description arrive as intent
 * extras. Glide loads the image into a zoomable TouchImageView, and the caption and sender name
 * are shown beneath it. The extras are read through getters on every access rather than cached.
 * The share and set-as menu actions both go through withSupportedPath, which refuses TIFF files
 * with a toast.
 */
package com.norvanor.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.norvanor.R
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.TouchImageView
import com.norvanor.util.UiUtils
import com.norvanor.util.image.ImageUtil

class GroupAssetImageViewerActivity : BaliWatchedActivity() {

    /**
     * Each access re-reads the intent, so these values follow whatever intent the activity
     * currently holds.
     */
    private val imagePath get() = intent.getStringExtra("extra.image.path")
    private val senderName get() = intent.getStringExtra("extra.sender.name")
    private val imageDescription get() = intent.getStringExtra("extra.image.description")

    /**
     * Starts true to match the initial one-line caption; ToggleCaptionListener flips it.
     */
    private var expanded: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_image_viewer)

        // Without a path, no image is loaded.
        imagePath?.let {
            Glide.with(this)
                    .load(it)
                    .into(findViewById<TouchImageView>(R.id.viewer))
        }

        setupToolbarWithTitle(findViewById<Toolbar>(R.id.viewer_toolbar), "")

        findViewById<InlineImageTextView>(R.id.pic_caption_text).let { captionView ->
            captionView.text = imageDescription
            captionView.maxLines = 1
            captionView.setOnClickListener(ToggleCaptionListener(captionView, this))

            // The caption is hidden when the description is null, empty or only whitespace; for
            // example, "  " trims to "" and gives GONE.
            val text = imageDescription?.trim()
            captionView.visibility = if (text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        findViewById<InlineImageTextView>(R.id.pic_sender_name_text).text = senderName
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.group_asset_media_viewer_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returns false when there is no path or no item. Share and set-as return true even when
        // the TIFF check blocks them.
        val path = imagePath ?: return false
        if (item == null) return false

        val result: Boolean

        when (item.itemId) {
            R.id.menu_item_share -> {
                result = true
                withSupportedPath(path) { ImageViewerActivity.shareImage(this, it) }
            }
            R.id.menu_item_set_as -> {
                result = true
                withSupportedPath(path) {
                    val intent = Intent(this, SetAsActivity::class.java)
                    intent.putExtra("extra_image_path", it)
                    startActivity(intent)
                }
            }
            else -> { result = false }
        }
        return result
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // The three intent values are written to the state bundle under the same keys the getters
        // read.
        outState?.putString(EXTRA_IMAGE_PATH, imagePath)
        outState?.putString(EXTRA_SENDER_NAME, senderName)
        outState?.putString(EXTRA_IMAGE_DESCRIPTION, imageDescription)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs f only for non-TIFF paths; a TIFF path only gets the unsupported toast.
     */
    private fun withSupportedPath(path: String, f: (String) -> Unit) {
        if (ImageUtil.isTiffFile(path)) {
            UiUtils.showToastWithAppContext(this.getString(R.string.tiff_not_supported))
        } else {
            f(path)
        }
    }

    /**
     * The first tap turns expanded to false and sets Int.MAX_VALUE lines so the full caption
     * shows; the next tap returns it to 1.
     */
    class ToggleCaptionListener(private val captionView: InlineImageTextView, private val activity: GroupAssetImageViewerActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.expanded = !activity.expanded
            captionView.maxLines = if (activity.expanded) {
                1
            } else {
                Int.MAX_VALUE
            }
        }
    }

    companion object {
        private val EXTRA_IMAGE_PATH = "extra.image.path"
        private val EXTRA_SENDER_NAME = "extra.sender.name"
        private val EXTRA_IMAGE_DESCRIPTION = "extra.image.description"
    }
}
