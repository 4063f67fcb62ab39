/*
 * Shows the signed-in user's own avatar at full size, with toolbar actions to replace or delete it
 * and a progress view that follows the avatar upload state. onCreate finds the views and keeps the
 * toolbar styler that onCreateOptionsMenu later relies on. Between onResume and onPause, two
 * things run together: a monitor whose evaluate loads the avatar from the data model's self user,
 * and a subscription to the uploading state. onPause stops the monitor and disposes the
 * subscription. Picking "replace" opens ProfileIconSourceActivity. Picking "remove" sends a delete
 * action to AssetSharingService.
 */
package com.norvanor.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.assetssharing.AssetSharingService
import com.norvanor.assetssharing.UploadingStateHolder
import com.norvanor.async.ObservableMonitor
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.ObservingImageView
import com.norvanor.ui.ToolbarStyler

class AvatarViewerActivity : BaliChildActivity() {

    lateinit var messageStore: SafeValidator
    private lateinit var avatarImage: ObservingImageView
    var uploadProgress: View? = null
    private var avatarSubscription: Disposable? = null
    private var toolbarDelegate: ToolbarStyler? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        setContentView(R.layout.activity_avatar_viewer)
        val mainToolbar = findViewById(R.id.main_toolbar) as Toolbar
        setupToolbarWithTitle(mainToolbar, resources.getString(R.string.activity_replace_display_picture))
        // The styler is kept in a field because onCreateOptionsMenu dereferences it with !!, which
        // works because Android calls onCreate before the options menu is built.
        toolbarDelegate = ToolbarStyler(this, mainToolbar).apply {
            applyToolbarTheme()
        }
        avatarImage = findViewById(R.id.show_own_larger_avatar_image) as ObservingImageView
        avatarImage.setLimitedLengthAnimation(false)
        avatarImage.isDrawingCacheEnabled = true
        avatarImage.buildDrawingCache(true)
        uploadProgress = findViewById(R.id.upload_avatar_progress)
    }

    override fun onResume() {
        super.onResume()
        // The updater is started here and stopped in onPause, so the avatar image is only
        // refreshed while the screen is in the foreground.
        avatarImageUpdater.start()
        // Show the progress indicator while an avatar upload is running
        avatarSubscription = UploadingStateHolder.observeUploading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isUploading ->
                    uploadProgress?.visibility = if (isUploading) View.VISIBLE else View.GONE
                }, {
                    // If the uploading stream fails, the progress view is hidden rather than left
                    // showing.
                    uploadProgress?.visibility = View.GONE
                })
    }

    override fun onPause() {
        avatarImageUpdater.stop()
        // Each onResume creates a new subscription, so disposing it here keeps a paused activity
        // from holding several live subscriptions to the uploading state.
        avatarSubscription?.dispose()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.own_avatar_menu, menu)
        // The menu reference is handed to the styler before the replace and delete items get their
        // light icons.
        toolbarDelegate!!.apply {
            senaryMenu = menu
            senaryMenu?.findItem(R.id.avatar_replace)?.setIcon(R.drawable.ic_light_photo_library)
            senaryMenu?.findItem(R.id.avatar_remove)?.setIcon(R.drawable.ic_light_delete)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.avatar_replace -> {
                val intent = Intent(this, ProfileIconSourceActivity::class.java)
                startActivity(intent)
                true
            }

            R.id.avatar_remove -> {
                val service = Intent(this, AssetSharingService::class.java)
                        .setAction("ACTION.DELETE_AVATAR")
                startService(service)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This initializer runs at construction, but evaluate reads the lateinit avatarImage, so it
     * must not run before onCreate has assigned that view.
     */
    private val avatarImageUpdater = object : ObservableMonitor(0.toByte()) {
        override fun evaluate() {
            // The avatar is looked up by the self user's uri together with its avatar hash.
            val prefs = Alaskaki.getDataModel().selfUser
            avatarImage.setObservableImage(
                    Alaskaki.getDataModel().getAvatar(prefs.uri, prefs.avatarHash))
        }
    }
}
