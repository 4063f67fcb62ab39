/*
 * Shows a conversation's shared media in a swipeable pager and routes the share, set-as and save
 * menu actions to the selected item. It asks the broker for the conversation's media files, maps
 * each reply with ImageItemsMapper into a replayed item list, and derives the selected item from
 * the starting message id and swipe positions through ItemByIdStream. Menu clicks and page changes
 * are pushed into subjects that feed these streams, and the options menu reaches them through a
 * BehaviorSubject once it is inflated. Shared streams are connected only after every subscriber is
 * attached, and all subscriptions are disposed in onDestroy.
 */
package com.norvanor.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.norvanor.R
import com.norvanor.assetssharing.media.AssetMediaItem
import com.norvanor.assetssharing.media.AssetMediaStreams.ImageItemsCount
import com.norvanor.assetssharing.media.AssetMediaStreams.ImageItemsMapper
import com.norvanor.assetssharing.media.AssetMediaStreams.ImageItemsSingle
import com.norvanor.assetssharing.media.AssetMediaStreams.ImageItemsStream
import com.norvanor.assetssharing.media.AssetMediaStreams.ItemByIdStream
import com.norvanor.assetssharing.media.AssetMediaStreams.VideoItemsSingle
import com.norvanor.async2.TrackedObservables
import com.norvanor.messages2.MessageEvents.IncomingMessageCast
import com.norvanor.messages2.MessageEvents.IncomingMessageFilter
import com.norvanor.messages2.MessageEvents.IncomingMessagePayload
import com.norvanor.messages2.MessageEvents.MediaFileResultFilter
import com.norvanor.messages2.MessageEvents.MediaFileResultsMapper
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.log.Logger
import com.norvanor.models.MediaItemJson
import com.norvanor.util.FileUtils
import com.norvanor.util.StringUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.image.ImageUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_asset_image_viewer_2.*

class AssetMediaViewerActivity : BaliWatchedActivity() {
    private val TAG = AssetMediaViewerActivity::class.java.simpleName

    // Filled by the inject call in onCreate, which must run before bbmds is first read a few lines
    // later.
    internal lateinit var bbmds: BbmdsModel

    internal val mediaListAdapter by lazy { MediaPagerAdapter() }
    // Lazy, so the synthetic view lookup runs on first access in onCreate, which comes after
    // setContentView.
    private val mediaViewPager: ViewPager by lazy { media_view_pager }

    // Collects every subscription and connection made in onCreate so onDestroy can cancel them
    // together.
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // Fed by onOptionsItemSelected, but only with the share, set-as and save items.
    private val menuItemClicks = io.reactivex.subjects.PublishSubject.create<MenuItem>()
    // Fed with the new position by the pager's page-change listener.
    private val swipeIndex = io.reactivex.subjects.PublishSubject.create<Int>()
    // Keeps the last inflated menu, so a subscriber attached before or after onCreateOptionsMenu
    // still receives it.
    private val optionsMenuSubject = io.reactivex.subjects.BehaviorSubject.create<Menu>()

    private lateinit var convURI: String
    // Zero means no starting message, and PositiveIdFilter drops it; the value follows the
    // selection so a saved state reopens on the last viewed item.
    private var messageId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_image_viewer_2)
        getActivityComponent().inject(this)

        // Saved state is read first, so a recreated activity keeps the values it stored in
        // onSaveInstanceState.
        convURI = savedInstanceState?.getString(EXTRA_CONVERSATION_URI) ?: intent.getStringExtra(EXTRA_CONVERSATION_URI)
        messageId = savedInstanceState?.getLong("extra.message.id") ?: intent.getLongExtra("extra.message.id", 0)

        setupToolbarWithTitle(viewer_toolbar2, "")

        val optionsMenu = optionsMenuSubject.toFlowable(io.reactivex.BackpressureStrategy.LATEST)

        val broker = bbmds.repository.connection
        // Narrows all broker traffic down to media file results by filtering, casting and mapping
        // each incoming message.
        val mediaFileResults = TrackedObservables.fromBroker(broker)
            .filter(IncomingMessageFilter)
            .map(IncomingMessageCast)
            .map(IncomingMessagePayload)
            .filter(MediaFileResultFilter)
            .map(MediaFileResultsMapper)

        // The reply to this request arrives through mediaFileResults.
        bbmds.sendRequest(ApiClient.Requests.RequestMediaFile(convURI))

        // replay(1) makes a connectable stream that shares one upstream subscription and hands the
        // latest list to subscribers that arrive later.
        val mediaList = mediaFileResults
            .map(ImageItemsMapper)
            .replay(1)

        val swipeIndexFlowable = swipeIndex.toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        // Published so that every action chain can use the same swipe events as its takeUntil
        // trigger.
        val sharedSwipeIndex = swipeIndexFlowable.publish()
        // Emits the starting id once, or nothing when it is zero or negative, so no starting item
        // is chosen from it.
        val messageIdStream = Flowable.just(messageId).filter(PositiveIdFilter)
        // switchMap drops the previous inner stream whenever a new list arrives, and replay(1)
        // keeps the current item for the action chains.
        val selectedItem = mediaList
            .switchMap(ItemByIdStream(messageIdStream, swipeIndexFlowable))
            .replay(1)

        // Not published: each filter below subscribes to the subject on its own, so every click
        // reaches all three and only the matching filter passes it.
        val sharedMenuItemClicks = menuItemClicks.toFlowable(io.reactivex.BackpressureStrategy.LATEST)

        // Published so the picture-share chain and the video-share chain receive the same share
        // clicks.
        val shareImageClick = sharedMenuItemClicks
            .filter(MenuShareMatcher)
            .map(MenuShareToUnit)
            .publish()

        val setAsImageClick = sharedMenuItemClicks
            .filter(MenuSetAsMatcher)
            .map(MenuSetAsToUnit)

        val saveImageClick = sharedMenuItemClicks
            .filter(MenuSaveMatcher)
            .map(MenuSaveToUnit)

        mediaViewPager.apply {
            adapter = mediaListAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Each swipe changes the selection and also ends any action chain waiting on
                    // the previous item.
                    swipeIndex.onNext(position)
                }
            })
        }

        // Pager position of the item whose message id equals the starting id; indexOfFirst gives
        // -1 when no item matches.
        val initialIndex = mediaList.switchMap(Function<List<AssetMediaItem>, Flowable<Int>> { items ->
            messageIdStream.map(Function<Long, Int> { id ->
                items.indexOfFirst { item -> item.mediaItemMessage.id == id }
            })
        })

        val mediaListDisposable = mediaList.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<AssetMediaItem>> { result ->
                mediaListAdapter.mediaItemList = result
                // The adapter list is replaced as a whole, so the pager is told to redraw all
                // pages.
                mediaViewPager.adapter?.notifyDataSetChanged()
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG failed initialize preview")
            })

        val initialIndexDisposable = initialIndex.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<Int> { index ->
                mediaViewPager.setCurrentItem(index, false)
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG cannot select initial index")
            })

        // takeUntil ends the chain on a swipe and repeat subscribes again, so a click still
        // pending when the user swipes is dropped and the next click uses the new selection.
        val sharePictureAction = shareImageClick
            .switchMap(ImageItemsCount(selectedItem))
            .takeUntil(sharedSwipeIndex)
            .repeat()

        val sharePictureDisposable = sharePictureAction.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<MediaItemJson> { item ->
                checkAndOpen(item.path) {
                    ImageViewerActivity.shareImage(this, it)
                }
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG cannot share picture")
            })

        // Same takeUntil and repeat pattern as the share chain, here opening SetAsActivity with
        // the item's path.
        val setAsPictureAction = setAsImageClick
            .switchMap(ImageItemsSingle(selectedItem))
            .takeUntil(sharedSwipeIndex)
            .repeat()

        val setAsPictureDisposable = setAsPictureAction.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<MediaItemJson> { item ->
                checkAndOpen(item.path) {
                    val intent = Intent(this, SetAsActivity::class.java)
                    intent.putExtra("extra_image_path", it)
                    startActivity(intent)
                }
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG cannot set picture")
            })

        // Same pattern again; the item's path is saved to the gallery with a mime type taken from
        // that path.
        val saveImageAction = saveImageClick
            .switchMap(ImageItemsStream(selectedItem))
            .takeUntil(sharedSwipeIndex)
            .repeat()

        val saveImageDisposable = saveImageAction.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<MediaItemJson> { item ->
                checkAndOpen(item.path) {
                    ImageUtil.saveImageToGallery(it, this, ImageUtil.getMimeTypeFromPath(it))
                }
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG cannot save picture")
            })

        // Pairs the menu with whether the selected item is an image, and switchMap restarts this
        // pairing whenever a new menu is inflated.
        val hidePictureDisposable = optionsMenu
            .switchMap(Function<Menu, Flowable<Pair<Menu, Boolean>>> { menu -> selectedItem.map(Function<AssetMediaItem, Pair<Menu, Boolean>> { item ->
                menu to (item.mediaItemMessage.type == MediaItemJson.MediaType.Image)
            })
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MenuVisibilityUpdater, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG fail hiding picture options")
            })

        // Uses the same published shareImageClick as the picture chain, so one share click reaches
        // both chains.
        val shareVideoAction = shareImageClick
            .switchMap(VideoItemsSingle(selectedItem))
            .takeUntil(sharedSwipeIndex)
            .repeat()

        val shareVideoDisposable = shareVideoAction.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<MediaItemJson> {
                shareVideo(this, it.path)
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG cannot share video")
            })

        // Keeps messageId on the selected item so onSaveInstanceState stores the item that is on
        // screen.
        val updatedMessageIdDisposable = selectedItem
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<AssetMediaItem> {
                messageId = it.mediaItemMessage.id
            }, Consumer<Throwable> { e ->
                Logger.error(e, "$TAG fail to update message Id")
            })

        // Subscriber disposables are added first; the connections below are added once these
        // subscribers exist.
        disposables.addAll(
            mediaListDisposable,
            initialIndexDisposable,
            sharePictureDisposable,
            setAsPictureDisposable,
            saveImageDisposable,
            hidePictureDisposable,
            shareVideoDisposable,
            updatedMessageIdDisposable
        )

        // connect the shared streams once all subscribers are attached
        disposables.addAll(
            mediaList.connect(),
            selectedItem.connect(),
            shareImageClick.connect(),
            sharedSwipeIndex.connect()
        )
    }

    override fun onDestroy() {
        // Disposing also ends the connections, so the broker results stop being listened to.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.asset_media_viewer_menu, menu)
        // The menu is published right after inflation so visibility updates can begin; the
        // non-null assertion throws if no menu is passed.
        optionsMenuSubject.onNext(menu!!)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var processedHere = false
        when (item?.itemId) {
            R.id.menu_item_share,
            R.id.menu_item_set_as,
            R.id.menu_item_save -> {
                // item is not null here because its id matched one of the three cases.
                menuItemClicks.onNext(item)
                processedHere = true
            }
        }
        return processedHere
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Stored under the same keys that onCreate reads back.
        outState?.putString(EXTRA_CONVERSATION_URI, convURI)
        outState?.putLong("extra.message.id", messageId)
        super.onSaveInstanceState(outState)
    }

    // TIFF files are rejected with a toast instead of being passed on
    private fun checkAndOpen(path: String, block: (String) -> Unit) {
        // On a non-TIFF path, block receives the same path unchanged.
        when (ImageUtil.isTiffFile(path)) {
            true -> {
                UiUtils.showToastWithAppContext(getString(R.string.tiff_not_supported))
            }
            false -> {
                block(path)
            }
        }
    }

    companion object {
        const val EXTRA_CONVERSATION_URI = "extra.conversation.uri"

        /**
         * Copies the video into a BBM folder under the public Movies directory and shares that
         * copy through a chooser rather than the original file.
         */
        fun shareVideo(context: Context, videoPath: String) {
            val shareIntent = Intent()
            val mimeType: String = ImageUtil.getMimeTypeFromPath(videoPath)

            // The check only logs; the copy is still attempted either way.
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                Logger.debug("no external media available.")
            }
            val bbmDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "BBM")
            bbmDir.mkdirs()
            val path = bbmDir.path
            // The yyyyMMdd_HHmmss stamp gives names of the form VID_<date>_<time><extension>,
            // unique to the second.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // Any mime type not listed falls back to the .mp4 extension.
            val extension = when (mimeType) {
                "video/mp4" -> ".mp4"
                "video/3gpp" -> ".3gp"
                "video/3gpp2" -> ".3gp2"
                "video/quicktime" -> ".mov"
                "video/avi" -> ".avi"
                else -> ".mp4"
            }
            val mediaFile = File(path + File.separator + "VID_" + timeStamp + extension)

            try {
                FileUtils.copyFile(videoPath, mediaFile.path)
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile))
                // The type is read again from the copy and falls back to video/mp4 when it comes
                // back empty.
                var type = ImageUtil.getMimeType(context, Uri.fromFile(mediaFile))
                if (StringUtils.orEmpty(type).isEmpty()) {
                    type = "video/mp4"
                }
                shareIntent.type = type
                context.startActivity(Intent.createChooser(shareIntent, context.resources
                    .getText(R.string.asset_media_viewer_share_video)))
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
