/*
 * Shows a preview of one image, lets the user add a caption and optionally crop it, then hands a
 * prepared file to AssetSharingService and closes. LoadImageTask decodes the preview off the UI
 * thread. An unedited animated GIF of at most 131072 bytes (128 KiB, as its log says) is shown as
 * an animation; anything else is shown as a bitmap bounded by the screen size. That task sets
 * isGif, which PostPictureTask later reads to choose between copying the GIF and compressing a
 * JPEG. The posting flag is shared by the two send triggers, onPause and the post result, so
 * leaving the screen cancels a post. A crop result stored in compressedImagePath takes precedence
 * over imagePath for both preview and posting, and it survives recreation through the saved state.
 */
package com.norvanor.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.cropimage.CropImageOptions
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.assetssharing.AssetSharingService
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.log.Logger
import com.norvanor.ui.AnimatedStickerDrawable
import com.norvanor.ui.EmoticonInputPanel
import com.norvanor.ui.EmoticonPanelViewLayout
import com.norvanor.ui.MaxLengthTextWatcher
import com.norvanor.ui.ObservingImageView
import com.norvanor.ui.SendEditText
import com.norvanor.util.FileTransferUtil
import com.norvanor.util.FileUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.image.ImageUtil
import java.io.File
import java.io.IOException

open class DirectlyPostImageActivity : BaliChildActivity() {
    private var captionInput: SendEditText? = null
    private var imageView: ObservingImageView? = null
    private var progressLayout: View? = null
    private var captionLimiter: MaxLengthTextWatcher? = null
    /**
     * Original path, taken from saved state or the intent extra. It is always the file hashed for
     * the MD5, and it is previewed and posted only while no crop result exists.
     */
    private var imagePath: String? = null
    /**
     * Path of the crop output. When non-empty it replaces imagePath in decodeImage,
     * prepareImageFile and the next crop.
     */
    private var compressedImagePath: String? = null
    private var imageMd5: String? = null
    private var loadTask: LoadImageTask? = null
    private var postTask: PostPictureTask? = null
    /**
     * True from a send action until the post result is handled or onPause cancels it.
     * PostPictureTask.onPostExecute ignores its result while this is false.
     */
    private var posting: Boolean = false
    private var startTime: Long = 0
    /**
     * Written by decodeImage and onActivityResult and read by prepareImageFile, so the chosen
     * extension depends on the most recent load or crop.
     */
    private var isGif: Boolean = false
    private val CROP_REQUEST_CODE = 100

    private inner class LoadImageTask : AsyncTask<Any?, Any?, Any?>() {
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        private var gifTooLarge: Boolean = false

        protected override fun doInBackground(vararg objects: Any?): Any? {
            return decodeImage()
        }

        /**
         * Runs on the UI thread. A null result means decoding failed. The progress view is hidden
         * on both outcomes.
         */
        override fun onPostExecute(result: Any?) {
            val drawable = result as Drawable?
            if (drawable != null) {
                imageView!!.setImageDrawable(drawable)
                // An oversized GIF falls through to the bitmap path, so this warning can appear
                // alongside a still preview.
                if (gifTooLarge) {
                    UiUtils.showToast(this@DirectlyPostImageActivity, Alaskaki.getInstance()!!.getString(R.string.picture_post_animation_warning))
                }
            } else {
                //the image could not be loaded
                UiUtils.showToast(this@DirectlyPostImageActivity, Alaskaki.getInstance()!!.getString(R.string.avatar_file_not_support))
                Logger.error("PostImage: Unable to load image at path=%s", *arrayOf(imagePath))
            }

            //No longer need to show progress
            setProgressVisible(false)
        }

        private fun decodeImage(): Drawable? {
            //compressedImagePath is for edit photo.
            val path = if (TextUtils.isEmpty(compressedImagePath)) imagePath else compressedImagePath
            try {
                //only the original, unedited image may be shown as an animated gif
                if (TextUtils.isEmpty(compressedImagePath) && ImageUtil.isAnimatedGifFile(imagePath)) {
                    //check the size first
                    val file = File(imagePath!!)
                    // For example, a 200000-byte GIF exceeds 131072, so it is flagged and decoded
                    // as a still bitmap; isGif stays false and the post becomes a JPEG. A missing
                    // file also takes this branch.
                    if (!file.exists() || file.length() > 131072L) {
                        Logger.warn("PostImage: gif is larger than 128k: path=%s, size=%d", *arrayOf(path, file.length()))
                        gifTooLarge = true
                    } else {
                        isGif = true
                        return AnimatedStickerDrawable.fromString(imagePath!!)
                    }
                }
                // Reached for still images, oversized GIFs and crop outputs. Resetting the flag
                // stops a value from an earlier load from carrying over.
                isGif = false
                val activity = this@DirectlyPostImageActivity
                val clipSize = Point()
                // The display size in pixels is the decode bound, passed together with
                // CENTER_INSIDE.
                activity.windowManager.defaultDisplay.getSize(clipSize)

                val bitmap = ImageUtil.loadOrientedBitmapWithType(path, clipSize, ImageView.ScaleType.CENTER_INSIDE)
                if (bitmap != null) {
                    return BitmapDrawable(this@DirectlyPostImageActivity.resources, bitmap)
                }
            } catch (ex: OutOfMemoryError) {
                Logger.error(ex, "PostImage: Unable to load image at path=%s", *arrayOf(path))
            } catch (ex: IOException) {
                Logger.error(ex, "PostImage: Unable to load image at path=%s", *arrayOf(path))
            }

            //return null if all else fails
            return null
        }
    }

    private inner class PostPictureTask : AsyncTask<Any?, Any?, Any?>() {
        protected override fun doInBackground(vararg objects: Any?): Any? {
            return prepareImageFile()
        }

        /**
         * An empty or null path means prepareImageFile failed.
         */
        override fun onPostExecute(result: Any?) {
            val photoPath = result as String?
            if (!posting) {
                Logger.info("PostImage: Post cancelled")
            } else {

                //the task failed to prepare the image
                if (TextUtils.isEmpty(photoPath)) {
                    posting = false
                    setResult(Activity.RESULT_CANCELED)
                    UiUtils.showTransientToast(this@DirectlyPostImageActivity, Alaskaki.getInstance()!!.getString(R.string.picture_post_failed))
                    finish()
                    return
                }
                setProgressVisible(false)
                // The caption is trimmed, and it is an empty string when there is no input view.
                val caption = if (captionInput != null) captionInput!!.text.toString().trim() else ""

                // This guarantees the service a non-null MD5 extra; an empty string stands for a
                // failed hash.
                if (imageMd5 == null) {
                    Logger.warn("PostImage: Md5 value is null")
                    imageMd5 = ""
                }


                val ctx = this@DirectlyPostImageActivity.getApplicationContext()
                // The action and extra keys form the contract with AssetSharingService. photoPath
                // is the crop output, the GIF copy or the compressed JPEG.
                val intent = Intent(ctx, AssetSharingService::class.java).setAction("ACTION.SHARE_PHOTO")
                        .putExtra("EXTRA.IMAGE_CAPTION", caption).putExtra("EXTRA.IMAGE_MD5", imageMd5!!).putExtra("EXTRA.IMAGE_PATH", photoPath)
                startService(intent)
                Alaskaki.getEventTracker()!!.feedPicturePostCount++

                posting = false
                // RESULT_OK reports that the photo was handed to the service, not that sharing
                // completed.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        /**
         * Runs on the background thread and returns the file to post, or null on failure.
         */
        private fun prepareImageFile(): String? {
            var dstPath: String? = ""
            // The hash is computed once, always from the original imagePath even after a crop, and
            // is reused if the user sends again.
            if (TextUtils.isEmpty(imageMd5)) {
                //Compute the file md5 once and keep it for the share intent
                imageMd5 = FileUtils.getFileMd5(imagePath)
            }
            try {
                // Build the destination path in the file transfer directory
                dstPath = FileTransferUtil.getTransferDir(this@DirectlyPostImageActivity).path + File.separator + Alaskaki.getDataModel().localPin + "_picture_post"
                dstPath += if (isGif) ".gif" else ".jpg"

                //If the image has been edited, post the edited file instead
                if (!TextUtils.isEmpty(compressedImagePath)) {
                    // A crop output is posted as it is, and the built path is discarded.
                    dstPath = compressedImagePath
                } else if (isGif) {
                    //if it is gif, directly copy the file
                    FileUtils.copyFile(imagePath, dstPath)
                } else {
                    // The still image is reloaded bounded by 1024x960 and then compressed to JPEG
                    // with a 131072 size argument, the same bound used for GIFs.
                    val bitmap = ImageUtil.loadBitmapFromUri(this@DirectlyPostImageActivity, Uri.parse(Uri.encode(imagePath)), Point(1024, 960))
                    ImageUtil.compressJpegImage(bitmap, dstPath!!, false, 131072L)
                }
            } catch (ex: IOException) {
                Logger.error(ex, "PostImage: Posting picture failed; isGif=%s, path=%s, dstPath=%s", isGif, imagePath, dstPath)
                // Returning null makes onPostExecute show the failure toast and finish with
                // RESULT_CANCELED.
                dstPath = null
            } catch (ex: IllegalArgumentException) {
                Logger.error(ex, "PostImage: Posting picture failed; isGif=%s, path=%s, dstPath=%s", isGif, imagePath, dstPath)
                dstPath = null
            }

            return dstPath
        }
    }

    /**
     * Does nothing when the layout has no progress view.
     */
    private fun setProgressVisible(isVisiable: Boolean) {
        if (progressLayout == null) {
            return
        }

        if (isVisiable) {
            progressLayout!!.visibility = View.VISIBLE
        } else {
            progressLayout!!.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved paths are restored first, because the intent extra is removed after its first read
        // and would be missing on recreation.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(IMAGE_PATH_EXTRA)
            compressedImagePath = savedInstanceState.getString(Companion.COMPRESSED_IMAGEPATH_EXTRA)
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = intent.getStringExtra(Companion.IMAGE_PATH_EXTRA)
            if (imagePath != null) {
                // The extra is removed so that only the saved state supplies the path from now on.
                intent.removeExtra(Companion.IMAGE_PATH_EXTRA)
            } else {
                Logger.error("PostImage: Failed to display the activity since image uri is null")
                // finish() does not return from onCreate, so the views below are still set up
                // before the activity closes.
                finish()
            }


        }

        setContentView(R.layout.activity_directly_post_image)

        progressLayout = findViewById<View>(R.id.progress_layout)

        var sendButton: View? = findViewById<View>(R.id.send_button)
        if (sendButton != null) {
            sendButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The send button and the IME send action run the same sequence. posting is
                    // set before the task starts so that its result is accepted.
                    posting = true

                    UiUtils.hideSoftKeyboardAndClearFocus(this@DirectlyPostImageActivity, true)
                    setProgressVisible(true)
                    startTime = System.currentTimeMillis()
                    postTask = PostPictureTask()
                    postTask!!.execute()

                }
            })

        }

        val emoticonPanelViewLayout = findViewById<EmoticonPanelViewLayout>(R.id.directly_post_emoticonPanelViewLayout)
        val emoticonInputPanel = findViewById<EmoticonInputPanel>(R.id.emoticon_input_panel)
        if (emoticonPanelViewLayout != null && emoticonInputPanel != null) {
            emoticonInputPanel.setAttachmentShowing(true)
            emoticonPanelViewLayout.setEmoticonInputPanel(emoticonInputPanel)


            captionInput = emoticonInputPanel.messageInput
            if (captionInput != null) {
                captionInput!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // send was pressed, post the picture
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            posting = true

                            UiUtils.hideSoftKeyboardAndClearFocus(this@DirectlyPostImageActivity, true)
                            setProgressVisible(true)
                            startTime = System.currentTimeMillis()
                            postTask = PostPictureTask()
                            postTask!!.execute()
                            return true
                        }

                        return false
                    }
                })

                //if the caption input is not null, initialize captionInput with description text
                val imageDecription = intent.getStringExtra(Companion.PIC_DESCRIPTION_TEXT_EXTRA)
                if (!TextUtils.isEmpty(imageDecription)) {
                    captionInput!!.setText(imageDecription)
                    // The description pre-fills the caption once and is then removed from the
                    // intent so a later pass does not apply it again.
                    intent.removeExtra(Companion.PIC_DESCRIPTION_TEXT_EXTRA)
                }
                // The limit is 400. The watcher is detached in onDestroy.
                captionLimiter = MaxLengthTextWatcher.attach(captionInput, 400)
            }
        }

        imageView = findViewById<ObservingImageView>(R.id.directly_post_imageview)
        if (imageView != null) {
            imageView!!.setLimitedLengthAnimation(false)
            // On every layout change the preview is hidden in landscape while the keyboard or
            // emoticon panel occupies the lower area. INVISIBLE keeps the view's layout space,
            // unlike GONE.
            imageView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    if (v == null) {
                        Logger.error("PostImage: v is null in onLayoutChange")
                        return
                    }
                    if (emoticonInputPanel == null) {
                        Logger.error("PostImage: emoticonInputPanel is null in onLayoutChange")
                        return
                    }
                    val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    val keyboardIsShowing = emoticonInputPanel.lowerPanelMode == EmoticonInputPanel.LowerPanelMode.Keyboard || emoticonInputPanel.lowerPanelMode == EmoticonInputPanel.LowerPanelMode.Emoticon
                    if (isLandscape && keyboardIsShowing) {
                        v.visibility = View.INVISIBLE
                    } else {
                        v.visibility = View.VISIBLE
                    }
                }
            })
        }

        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setupToolbarWithTitle(toolbar, resources.getString(R.string.directly_post_title))

    }

    /**
     * An earlier load is cancelled first, so its cancelled result does not reach onPostExecute.
     * The progress view stays visible until the new task ends.
     */
    private fun loadImage() {
        if (loadTask != null) {
            loadTask!!.cancel(true)
        }

        setProgressVisible(true)

        loadTask = LoadImageTask()
        loadTask!!.execute()
    }

    override fun onResume() {
        super.onResume()

        // Render image
        if (imageView != null && (loadTask == null || loadTask!!.status != AsyncTask.Status.FINISHED)) {
            loadImage()
        }
    }

    override fun onPause() {
        super.onPause()

        if (loadTask != null && loadTask!!.status != AsyncTask.Status.FINISHED) {
            loadTask!!.cancel(true)
        }

        // AsyncTask does not call onPostExecute for a cancelled task. Clearing posting also drops
        // a result that is already queued, and the toast tells the user the post was abandoned.
        if (posting) {
            // Cancel the pending post action
            if (postTask != null && postTask!!.status != AsyncTask.Status.FINISHED) {
                postTask!!.cancel(true)
            }

            if (posting) {
                setProgressVisible(false)
            }
            posting = false

            UiUtils.showTransientToast(this, Alaskaki.getInstance()!!.getString(R.string.cancel_posting_picture))
        }
    }

    override fun onDestroy() {
        // Both tasks are cancelled and their references dropped, and the caption watcher is
        // detached before the superclass teardown.
        imageView!!.clear()
        if (postTask != null) {
            postTask!!.cancel(true)
            postTask = null
        }
        if (loadTask != null) {
            loadTask!!.cancel(true)
            loadTask = null
        }

        if (captionLimiter != null) {
            captionLimiter!!.detach()
            captionLimiter = null
        }

        super.onDestroy()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(Companion.IMAGE_PATH_EXTRA, imagePath)

        // The crop path is saved only when one exists; onCreate restores both paths.
        if (!TextUtils.isEmpty(compressedImagePath)) {
            outState.putString(Companion.COMPRESSED_IMAGEPATH_EXTRA, compressedImagePath)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.direct_post_image, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.directly_post_edit -> {
                // The cropper starts from the current crop output when there is one, so repeated
                // edits build on each other. Its result returns through onActivityResult with
                // CROP_REQUEST_CODE.
                val srcString = if (TextUtils.isEmpty(compressedImagePath)) imagePath else compressedImagePath
                val cropOption = CropImageOptions(null)
                cropOption.returnData = false
                cropOption.autoSave = false
                cropOption.circleCrop = false
                cropOption.needCroppedFile = true
                cropOption.sourceUri = Uri.parse(Uri.encode(srcString))
                cropOption.useAnimation = true
                // The same 131072 bound is used when posting.
                cropOption.maxFileSize = 131072

                startActivityForResult(cropOption.createIntent(this), CROP_REQUEST_CODE)
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A result without data, such as a dismissed cropper, leaves the current image unchanged.
        if (intent == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK && requestCode == CROP_REQUEST_CODE) {
            val bundle = intent.extras
            if (bundle != null) {
                // The cropper returns its output file under the "path" extra; an empty value is
                // ignored.
                val croppedPath = bundle.getString("path")
                if (!TextUtils.isEmpty(croppedPath)) {
                    compressedImagePath = croppedPath
                    // The crop output is a still image, so a GIF original is from now on posted as
                    // JPEG. loadImage refreshes the preview from the new file.
                    isGif = false
                    loadImage()
                }
            }
        }
    }

    companion object {
        private const val IMAGE_PATH_EXTRA = "image_path"
        private const val PIC_DESCRIPTION_TEXT_EXTRA = "image_description"
        private const val COMPRESSED_IMAGEPATH_EXTRA = "compressed_image_path"
    }

}
