/*
 * Runs the screen for one group conversation: onCreate wires the toolbar, header, message list,
 * emoticon input panel, image loaders and media sharing around groupConversationUri. Typed text,
 * quotes, stickers, voice notes and video become GroupService requests, while picture batches go
 * to upload or copy tasks on the application executor. Lifecycle methods pair up: onResume opens
 * the conversation, refreshes the computed values and starts the monitors, and onPause stops or
 * disposes them, saves the draft and cancels the typing timers. Monitors and conditions check
 * TriState existence and wait while a value is MAYBE. Context menus act on the message at the
 * pressed adapter position, and inner transcript classes turn the conversation into text for the
 * clipboard or an email.
 */
package com.norvanor.ui.activities

import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import butterknife.BindView
import butterknife.ButterKnife

import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.diagnostics.EventTracker.EventProperty
import com.norvanor.assetssharing.features.AssetSharingFeatures
import com.norvanor.bali.ui.main.base.BaliGroupActivity
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.Sticker
import com.norvanor.d.text.ConversationText
import com.norvanor.chat2.ChatType
import com.norvanor.contacts.ContactsSyncHelper
import com.norvanor.coreconfig.RemoteConfig as FeatureConfig
import com.norvanor.gallery.ui.GalleryActivity
import com.norvanor.group.Chat
import com.norvanor.group.Contact
import com.norvanor.group.GroupMessage as GroupChat
import com.norvanor.group.GroupListEntity
import com.norvanor.group.GroupService.Requests.GroupMessageSend as MessageSend
import com.norvanor.group.GroupService
import com.norvanor.group.GroupStore
import com.norvanor.group.GroupSettings
import com.norvanor.group.MediaInfo
import com.norvanor.group.MediaTransfer
import com.norvanor.invite.InviteHelper
import com.norvanor.log.Logger
import com.norvanor.async.ComputedValue
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.ObservableMonitor
import com.norvanor.media.MediaUtils
import com.norvanor.media.preview.MediaPreviewActivity
import com.norvanor.media.preview.MediaPreviewItem
import com.norvanor.media.preview.PendingMedia
import com.norvanor.messages.store.SafeValidator as MessageConfig
import com.norvanor.store.StoreUtils
import com.norvanor.ui.ActionBarHeaderView
import com.norvanor.ui.AttachmentView
import com.norvanor.ui.AvatarUtils
import com.norvanor.ui.EmoticonInputPanel
import com.norvanor.ui.EmoticonPanelViewLayout
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.MaxLengthTextWatcher
import com.norvanor.ui.SendEditText
import com.norvanor.ui.StatusBarDarkModeHelper
import com.norvanor.ui.StickerPicker
import com.norvanor.ui.activities.helpers.MessageTextBuilder
import com.norvanor.ui.activities.helpers.MediaCallbacks.ConversationMediaHandler
import com.norvanor.ui.activities.helpers.MediaCallbacks.GroupImageListener
import com.norvanor.ui.activities.helpers.MediaCallbacks.GroupVideoListener
import com.norvanor.ui.activities.helpers.MediaHelpers
import com.norvanor.ui.activities.helpers.MediaShareHelper
import com.norvanor.ui.adapters.GroupMessageAdapter
import com.norvanor.ui.adapters.GroupMessageAdapter.ItemViewType
import com.norvanor.ui.dialogs.BottomSheetDialogs
import com.norvanor.ui.messages.ShareEventListener
import com.norvanor.ui.messages.StickerOpenCondition
import com.norvanor.ui.messages.StickerMessageHolder
import com.norvanor.ui.messages.StringActionListener
import com.norvanor.ui.share.SingleEntryShareActivity
import com.norvanor.ui.views.BbmBubbleListView
import com.norvanor.ui.views.ContextMenuWrapperLayout
import com.norvanor.ui.views.SettingCompoundButton
import com.norvanor.ui.views.VoiceRecorderButton
import com.norvanor.ui.widget.GroupChatOpener
import com.norvanor.ui.widget.GroupHeaderTask
import com.norvanor.ui.widget.GroupToolbarHeader
import com.norvanor.ui.widget.GroupTutorialView
import com.norvanor.util.FileTransferUtil
import com.norvanor.util.FileUtils
import com.norvanor.util.GroupUtils
import com.norvanor.util.MediaFileUtils
import com.norvanor.util.MediaStorage
import com.norvanor.util.Passphrases
import com.norvanor.util.PermissionUtils
import com.norvanor.util.ScreenshotDetector
import com.norvanor.util.StringUtils
import com.norvanor.util.Transformer
import com.norvanor.util.TriState
import com.norvanor.util.UiUtils
import com.norvanor.util.UrlFetcher
import com.norvanor.util.autodownload.GroupDialogController
import com.norvanor.util.autodownload.GroupPictureUploadTask
import com.norvanor.util.autodownload.TopicDeleteDialog
import com.norvanor.util.image.ImageCache
import com.norvanor.util.image.ImageFetcher
import com.norvanor.util.image.ImageUtil
import com.norvanor.util.json.JsonBuilder
import com.norvanor.util.media.MediaParams
import com.norvanor.util.mediacopy.MediaCopyTask

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

open class GroupConversationActivity : BaliGroupActivity(MainActivity::class.java) {

    /**
     * Built in onCreate as a vertical manager that stacks from the end, so the newest messages sit
     * at the bottom; isAtBottom reads its last visible position, and onDestroy clears and drops
     * it.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Adapter for the message list, created in onCreate with the conversation and group URIs.
     * Context menus resolve the pressed position through it, and onDestroy detaches its listeners,
     * loaders, monitor and voice note player before dropping it.
     */
    private var messageAdapter: GroupMessageAdapter? = null

    /**
     * Key for every conversation request. It is taken from the intent extra, or from the saved
     * state when the extra is missing or empty, and onSaveInstanceState writes it back under the
     * same name.
     */
    internal var groupConversationUri: String? = null

    /**
     * The timeout task currently scheduled by restartTypingTimer; each restart cancels it before
     * scheduling a fresh one, so at most one is pending at a time.
     */
    private var idleTimerTask: TimerTask? = null

    /**
     * Created in onCreate for this conversation. The text watcher schedules it, every sent message
     * or sticker resets it, and onPause cancels it if scheduled. The watcher treats a lastSentTime
     * of -1 like one older than 30 seconds.
     */
    private var typingState: DelayedSendTask? = null

    /**
     * Loader for sticker images, given a URL data fetcher, a placeholder, no fade-in and the
     * shared cache config in onCreate; onDestroy clears it from the activity.
     */
    private var stickerImageLoader: ImageFetcher? = null

    /**
     * Loader for the restored attachment thumbnail; its placeholder is chosen per file by
     * FileUtils.getFileIcon just before each load.
     */
    private var thumbnailImageLoader: ImageFetcher? = null

    /**
     * The view shown above the input for a restored picture, a message being edited or a quote;
     * each of those paths creates a new one, and setAttachmentShown hands it to the emoticon
     * panel.
     */
    private var attachmentPreview: AttachmentView? = null

    /**
     * Path of a picture restored from saved state. While it is non-empty and the attachment is not
     * deleted, sendCurrentMessage sends it as an image with the typed text as caption;
     * clearAttachment sets it back to null.
     */
    private var pendingPicturePath: String? = null

    private var toolbar: GroupsMainToolbar? = null

    /**
     * Highest member count the invite paths accept, refreshed by updateToolbarTask from
     * groupsModel. It stays 0 until that task first runs, and no member count is below 0, so
     * invites are refused until then.
     */
    internal var memberLimit: Int = 0

    /**
     * Whether the user may invite, kept by refreshCanInvite, which invalidates the options menu
     * only when the value flips; onPrepareOptionsMenu reads it for the invite item.
     */
    private var canInvite: Boolean = false

    /**
     * Forwarding monitor started from the context menu; onPause stops it if present and onDestroy
     * drops the reference.
     */
    private var forwardTask: ConditionalMonitor? = null

    /**
     * True between lockOrientation and unlockOrientation, so repeated locks keep the first saved
     * orientation.
     */
    private var orientationLocked: Boolean = false

    /**
     * Holds the header built in onCreate, which also gives it a GroupHeaderTask presenter; null
     * until then.
     */
    private var groupHeader: com.google.common.base.Optional<ActionBarHeaderView>? = null

    /**
     * Group data store behind nearly every query and request here. Being lateinit, reading it
     * before assignment throws; the computed values and monitors that use it are started in
     * onResume, after onCreate.
     */
    internal lateinit var groupsModel: GroupStore

    /**
     * Bound by ButterKnife.bind in onCreate and hidden at the end of setup.
     */
    @BindView(R.id.floating_date_separator)
    internal lateinit var floatingDateSeparator: TextView

    internal lateinit var bbmTracker: EventTracker

    internal lateinit var messageConfig: MessageConfig

    internal lateinit var featureConfig: FeatureConfig

    internal lateinit var assetFeatureFlags: AssetSharingFeatures

    /**
     * Attached in onCreate with the request codes and callbacks for gallery, camera and preview;
     * it also keeps the camera file URI that onSaveInstanceState stores and onCreate restores.
     */
    internal lateinit var mediaShareHelper: MediaShareHelper

    /**
     * Input panel holding the text box, sticker picker, attachment view and voice recorder. Most
     * callbacks dereference it with !!, so they assume onCreate has set it and onDestroy has not
     * yet cleared it.
     */
    private var emoticonPanel: EmoticonInputPanel? = null

    /**
     * The panel's text box; source of drafts, typed messages and preview caption text.
     */
    private var messageInput: SendEditText? = null

    /**
     * Caps input length at 2000 characters; attached in onCreate and detached in onDestroy.
     */
    private var maxLengthWatcher: MaxLengthTextWatcher? = null

    /**
     * The last delete or recall dialog created from the context menu; onDestroy dismisses it and
     * drops the reference.
     */
    private var activeDialog: AlertDialog? = null

    /**
     * Toolbar subtitle view; shows the chat subject or the names of members who are writing.
     */
    private var bbmGroupDescription: InlineImageTextView? = null

    private var emoticonPanelLayout: EmoticonPanelViewLayout? = null

    /**
     * The message list; its scale factor is read from and saved to the conversation_zoom_factor
     * preference.
     */
    private var bbmBubbleList: BbmBubbleListView? = null

    /**
     * Handler bound to the looper of the thread that creates the activity.
     */
    internal val handler = Handler()

    /**
     * Opening a sticker from a message bubble is delegated to a StickerOpenCondition watched with
     * the holder and this activity.
     */
    private val messageListener: StickerMessageHolder.OnStickerClickListener = object : StickerMessageHolder.OnStickerClickListener {
        override fun onStickerClick(holder: StickerMessageHolder) {
            val activity = this@GroupConversationActivity
            ConditionalMonitor.startWatching(StickerOpenCondition(holder, activity))
        }
    }

    /**
     * Builds the transcript and copies it to the clipboard when started from the options menu.
     */
    private val copyAction = ChatCopyAction()

    /**
     * Binds the chat background view with messageConfig in onCreate; applyBackground runs there
     * and again on each configuration change.
     */
    internal var messageBubbleHelper = MediaHelpers.BackgroundBinder()

    /**
     * True when, on Marshmallow or later, some group has at least one calendar appointment. A
     * pending group list yields false, a group whose appointments are pending is skipped, and the
     * loop stops at the first non-empty list. Example: groups A (pending), B (0 items) and C (2
     * items) give true at C.
     */
    internal val hasCalendarItems: ComputedValue<Boolean> = object : ComputedValue<Boolean>() {

        override fun compute(): Boolean {
            var result = false
            if (UiUtils.isMarshmallowOrLater()) {
                val groupList = groupsModel.queryGroups()
                Logger.debug("mHasCalendarItems.compute: groupList.isPending()=" + groupList.isPending() + " groupList.get().size=" + (groupList.get() as List<*>).size)
                if (!groupList.isPending()) {
                    for (group in groupList.get() as List<GroupSettings>) {
                        val appointments = groupsModel.queryGroupCalendarAppointments(group.uri)
                        if (!appointments.isPending()) {
                            result = (appointments.get() as List<*>).size > 0
                            if (result) break
                        }
                    }
                }
            }
            Logger.debug("mHasCalendarItems.compute: $result")
            return result
        }
    }

    private val emailAction = EmailChatAction()

    /**
     * On a screenshot, watches a condition that reports false while either the group or the self
     * user is MAYBE. Once both are resolved, a System message of type Screencap naming the user is
     * sent if the group exists and is cloud protected; otherwise nothing is sent, and the watch
     * still ends with true.
     */
    private val connectivityListener: ScreenshotDetector.ScreenshotListener = object : ScreenshotDetector.ScreenshotListener {
        override fun onScreenshotTaken() {
            ConditionalMonitor.startWatching(object : Condition {
                override fun test(): Boolean {
                    var result = true
                    val group = groupsModel.getGroup(groupUri)
                    val user = Alaskaki.getDataModel().getSelfUser()
                    if (group.exists != TriState.MAYBE && user.exists != TriState.MAYBE) {
                        if (group.exists == TriState.YES && Passphrases.isCloudProtectedUser(group)) {
                            try {
                                val systemMessage = JSONObject()
                                systemMessage.put("systemType", GroupChat.SystemType.Screencap.name)
                                val text = getString(R.string.screenshot_detected, ConversationText.displayName(user))
                                groupsModel.sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, text).setType(MessageSend.MessageType.System).setSystem(systemMessage))
                            } catch (je: JSONException) {
                                Logger.error(je)
                            }
                        }
                    } else {
                        result = false
                    }
                    return result
                }
            })
        }
    }

    /**
     * Set when the user starts dragging the list and cleared when scrolling stops.
     */
    internal var isScrolling = false

    /**
     * Timer for the typing timeout, created on demand by restartTypingTimer. onPause cancels it
     * and resets it to absent, because a cancelled java.util.Timer rejects new tasks.
     */
    private var idleTimer: com.google.common.base.Optional<Timer> = com.google.common.base.Optional.absent<Timer>()

    /**
     * On each text change the typing task is scheduled if it has never sent or last sent more than
     * 30000 ms ago. Example: after a send at time t, a change at t+20000 ms does nothing, and one
     * at t+31000 ms schedules it.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            val state = typingState
            if (state != null && (state.lastSentTime == -1L || state.lastSentTime + 30000L < System.currentTimeMillis())) {
                state.schedule()
            }
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    }

    /**
     * Set by showAttachmentDeletedToast and cleared by its undo action or by clearAttachment.
     * While true, sendCurrentMessage ignores the pending picture and quote, and clearAttachment
     * and onDestroy dismiss transient messages.
     */
    private var attachmentDeleted: Boolean = false

    /**
     * Quote payload for the next send; while it is non-null and not deleted, sendCurrentMessage
     * sends a Quote message carrying it, and clearAttachment resets it.
     */
    internal var quote: JSONObject? = null

    /**
     * Cached contacts provider row for the group, -1 until found; onPause looks it up only while
     * it is not positive.
     */
    private var contactsProviderId: Long = -1L

    /**
     * Handles the input panel's attachment buttons and the send button; the event and list buttons
     * close the lower panel before opening another screen.
     */
    private val inputActionListener: EmoticonInputPanel.ActionListener = object : EmoticonInputPanel.ActionListener.ActionListenerAdapter() {
        override fun onPictureClicked(): Boolean {
            Logger.warn("quickshare attach picture clicked", GroupConversationActivity::class.java)
            return mediaShareHelper.openGallery()
        }

        override fun onCameraClicked() {
            launchCameraForShare()
        }

        // Opens the add-event screen for this group.
        override fun onGroupEventClicked() {
            Logger.warn("quickshare attach event clicked", ConversationActivity::class.java)
            emoticonPanel!!.closeLowerPanel()
            val intent = Intent(this@GroupConversationActivity, GroupEventsAddActivity::class.java)
            intent.putExtra("groupUri", groupUri)
            startActivity(intent)
        }

        override fun onGroupListClicked() {
            Logger.warn("quickshare attach list clicked", ConversationActivity::class.java)
            emoticonPanel!!.closeLowerPanel()
            // Reports false until the group's lists have loaded, then opens a new list screen set
            // to auto-start when there are none, or adds an item to the first list otherwise.
            ConditionalMonitor.startWatching(object : Condition {
                override fun test(): Boolean {
                    val groupLists = groupsModel.queryGroupLists(groupUri)
                    if (groupLists.isPending()) {
                        return false
                    }
                    if ((groupLists.get() as List<*>).isEmpty()) {
                        val intent = Intent(this@GroupConversationActivity, NewListActivity::class.java)
                        intent.putExtra("groupUri", groupUri)
                        intent.putExtra(NewListActivity.autoStartExtraName, true)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@GroupConversationActivity, NewListItemActivity::class.java)
                        intent.putExtra("listUri", ((groupLists.get() as List<*>)[0] as GroupListEntity).uri)
                        intent.putExtra("groupUri", groupUri)
                        startActivity(intent)
                    }
                    return true
                }
            })
        }

        override fun onSendClicked() {
            sendCurrentMessage()
        }
    }

    /**
     * While started (onResume to onPause, Marshmallow or later), asks for calendar permission once
     * hasCalendarItems is true; the false argument is passed through to PermissionUtils.
     */
    private val calendarTask: ObservableMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            if (UiUtils.isMarshmallowOrLater() && hasCalendarItems.get()) {
                PermissionUtils.requestCalendarPermission(this@GroupConversationActivity, false)
            }
        }
    }

    /**
     * Conversation record behind the status text, menus, draft, header checks and transcript;
     * onResume refreshes it and onPause disposes it.
     */
    private val groupInfo: ComputedValue<Chat> = object : ComputedValue<Chat>() {
        override fun compute(): Chat {
            return groupsModel.getGroupConversation(groupConversationUri)
        }
    }

    /**
     * Restores the saved draft once the conversation is known: it reports false while the record
     * is MAYBE and true afterwards, whether or not a draft was put back. The draft is read with
     * groupConversationUri, the key onPause writes it under.
     */
    private val draftRestoreTask: ConditionalMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            val info = groupInfo.get()
            if (info.exists == TriState.MAYBE) {
                return false
            }
            if (info.exists == TriState.YES && groupsModel.hasSetting(info.uri)) {
                val draft = groupsModel.getSetting(groupConversationUri)
                if (draft != null && !draft.isEmpty()) {
                    messageInput!!.setText("")
                    messageInput!!.append(draft)
                }
            }
            return true
        }
    }

    /**
     * Mirrors the conversation's groupDefault flag; it drives status text, menu items, the
     * toolbar, the email subject and the event and list buttons.
     */
    private val isReadOnly: ComputedValue<Boolean> = object : ComputedValue<Boolean>() {
        override fun compute(): Boolean {
            return groupInfo.get().groupDefault
        }
    }

    /**
     * Keeps invite rights and memberLimit current, and when isReadOnly is false points the toolbar
     * at this conversation with the default chat toolbar color.
     */
    private val updateToolbarTask: ObservableMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            refreshCanInvite()
            memberLimit = groupsModel.getMaxMembersLimit().get() as Int
            if (!isReadOnly.get()) {
                toolbar!!.setGroupConversationUri(groupConversationUri)
                toolbar!!.setBackgroundResource(R.color.group_default_chat_toolbar_color)
            }
        }
    }

    /**
     * Reapplies conversation-dependent view state: the protected hint and secure window when the
     * toolbar shows its inline image, then the status text and the typing timer. The event and
     * list buttons are both visible when isReadOnly is true and both gone otherwise.
     */
    private val refreshViewTask: ObservableMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            if (toolbar!!.inlineImageShown.get()) {
                showProtectedHint()
                enableSecureWindow()
            }
            updateStatusText()
            restartTypingTimer()
            val panel = emoticonPanel!!
            val readOnly = isReadOnly.get()
            panel.groupEventButton.visibility = if (readOnly) View.VISIBLE else View.GONE
            panel.groupListButton.visibility = if (!readOnly) View.GONE else View.VISIBLE
        }
    }

    /**
     * Number of members in the group, read without a pending check; the invite paths compare it
     * against memberLimit.
     */
    internal val memberCount: ComputedValue<Int> = object : ComputedValue<Int>() {
        override fun compute(): Int {
            return (groupsModel.queryGroupMembers(groupUri).get() as List<*>).size
        }
    }

    /**
     * Orientation requested before lockOrientation, restored by unlockOrientation.
     */
    private var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    private var dirty = false

    private val disposables = CompositeDisposable()

    /**
     * Set by sendCurrentMessage and reset in onResume, so onPause marks the contact as contacted
     * only when a message was sent during this visit.
     */
    internal var sentMessage = false

    /**
     * Gallery launch options for the share helper; video selection follows the group video sharing
     * flag.
     */
    private val galleryLauncher = object : Transformer<Void?, GalleryActivity.GalleryLaunchOptions> {
        override fun transform(input: Void?): GalleryActivity.GalleryLaunchOptions {
            return GalleryActivity.GalleryLaunchOptions(assetFeatureFlags.isGroupVideoSharingEnabled(), false)
        }
    }

    /**
     * Fills the media preview request: the typed text moves into enteredText and the input is
     * cleared, so the text travels only with the preview, and the conversation, recipient name,
     * group chat type and video flag are set.
     */
    private val previewResultHandler = object : Transformer<MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder, MediaPreviewActivity.MediaPreviewParams> {
        override fun transform(builder: MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder): MediaPreviewActivity.MediaPreviewParams {
            val group = groupsModel.getGroup(groupUri)
            val text = StringUtils.normalize(messageInput!!.text.toString())
            if (!TextUtils.isEmpty(text)) {
                messageInput!!.setText("")
            }
            builder.enteredText = text
            builder.conversationId = groupConversationUri
            builder.recipientName = group.name
            builder.conversationType = ChatType.GROUP_CHAT
            builder.allowVideo = assetFeatureFlags.isGroupVideoSharingEnabled()
            return builder.build()
        }
    }

    /**
     * Handles a preview result: images go to sendPreviewImages and a valid video to
     * handleVideoPreview, and the input and lower panel are reset when either is present. A
     * recorded capture is offered for saving only with exactly one image and no video; two images
     * give no prompt.
     */
    private val mediaPreviewResult: Consumer<Intent> = object : Consumer<Intent> {
        override fun accept(intent: Intent) {
            val result = MediaPreviewActivity.PreviewResult.fromIntent(intent)
            val items = result.getItems()
            val pendingMedia = result.video
            val caption = pendingMedia.caption
            val hasItems = items.size > 0
            val hasVideo = pendingMedia.hasValidVideo()
            val saveToGallery = result.recorded
            if (hasItems || hasVideo) {
                messageInput!!.setText("")
                emoticonPanel!!.closeLowerPanel()
            }
            if (hasItems) {
                sendPreviewImages(items)
                if (saveToGallery && items.size == 1 && !hasVideo) {
                    saveMedia(Uri.parse(items[0].originalPath))
                }
            }
            if (hasVideo) {
                handleVideoPreview(pendingMedia, caption)
            }
        }
    }

    companion object {

        /**
         * Packs a MediaInfo built from the three arguments into JSON under the keys path,
         * thumbnailPath and caption.
         */
        @JvmStatic
        internal fun createImageJson(path: String?, thumbnailPath: String?, caption: String?): JSONObject {
            val info = MediaInfo(path, thumbnailPath, caption)
            val json = JSONObject()
            json.put("path", info.path)
            json.put("thumbnailPath", info.thumbnailPath)
            json.put("caption", info.caption)
            return json
        }

        /**
         * False only for a video message whose current transfer state is InProgress; other
         * messages, and videos whose state cannot be read, count as playable. onCreateContextMenu
         * adds no items when it is false.
         */
        private fun isPlayable(groupChat: GroupChat): Boolean {
            var playable = true
            if (groupChat.type == GroupChat.MessageType.Video) {
                val current = Alaskaki.getUiModels().getGroupMessage(groupChat.getId())
                try {
                    if (MediaTransfer(current.video).transferState == MediaTransfer.TransferState.InProgress) {
                        playable = false
                    }
                } catch (e: JSONException) {
                    // an unreadable transfer state leaves the video playable
                }
            }
            return playable
        }
    }

    /**
     * Invite rights are admin, or non-admin invites allowed; invalidateOptionsMenu runs only on a
     * change, so repeated calls with the same answer do not rebuild the menu.
     */
    fun refreshCanInvite() {
        val oldCanInvite = canInvite
        val group = groupsModel.getGroup(groupUri)
        canInvite = group.allowNonAdminToInvite || group.isAdmin
        if (oldCanInvite != canInvite) {
            invalidateOptionsMenu()
        }
    }

    /**
     * Does nothing for null or empty input. Otherwise the group image sharing flag picks the path:
     * when off, the items become pairs for a GroupPictureUploadTask; when on, a MediaCopyTask
     * copies them and reports to GroupImageCopyCallback. Either task is handed to the application
     * executor.
     */
    private fun sendPreviewImages(mediaPreviewItems: Array<out MediaPreviewItem>?) {
        Logger.info("Preparing group image uploads: " + (mediaPreviewItems?.size ?: 0))
        if (mediaPreviewItems != null && mediaPreviewItems.size != 0) {
            if (!assetFeatureFlags.isGroupImageSharingEnabled()) {
                val pairs = GroupPictureUploadTask.toPairs(*mediaPreviewItems)
                val uploadTask = GroupPictureUploadTask(this, pairs, groupUri, groupConversationUri)
                Alaskaki.getInstance()!!.getExecutor().execute(uploadTask)
            } else {
                val mediaCopyTask = MediaCopyTask(mediaPreviewItems.asList(), GroupImageCopyCallback(this))
                Alaskaki.getInstance()!!.getExecutor().execute(mediaCopyTask)
            }
        }
    }

    /**
     * Results with both arrays empty are only logged. Codes 17 and 18 start the group calendar
     * when every permission was granted; code 43 asks again for external storage write, with a
     * denial rationale, when any was refused; other codes do nothing here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("GroupConversationActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.formatPermissions(permissions, grantResults))
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isEmpty() && grantResults.isEmpty()) {
            Logger.warn("empty permissions and/or grantResults")
        } else if (requestCode != 17 && requestCode != 18) {
            if (requestCode == 43 && !PermissionUtils.allGranted(grantResults)) {
                PermissionUtils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied)
            }
        } else if (PermissionUtils.allGranted(grantResults)) {
            Logger.debug("initializing Group Calendar")
            Alaskaki.getInstance()!!.initializeGroupCalendar()
        }
    }

    /**
     * Reports false while the conversation is MAYBE. If it exists and UiUtils allows focusing the
     * input, with the draft being empty passed along, the keyboard panel opens; a missing
     * conversation ends the watch unchanged.
     */
    private fun refreshOptions() {
        ConditionalMonitor.startWatching(object : Condition {
            override fun test(): Boolean {
                val info = groupInfo.get()
                if (info.exists == TriState.YES) {
                    if (emoticonPanel != null && UiUtils.requestFocusIfAllowed(this@GroupConversationActivity, messageInput, TextUtils.isEmpty(groupsModel.getSetting(groupConversationUri))) && emoticonPanel != null) {
                        emoticonPanel!!.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard)
                    }
                } else if (info.exists == TriState.MAYBE) {
                    return false
                }
                return true
            }
        })
    }

    /**
     * The open request goes out first, computed values are refreshed before the monitors that read
     * them start, and calendar work is limited to Marshmallow or later.
     */
    override fun onResume() {
        super.onResume()
        sentMessage = false
        val model = groupsModel
        val conversationUri = groupConversationUri
        model.sendRequest(GroupService.Requests.GroupConversationOpen(conversationUri))
        Alaskaki.getEventTracker()!!.startActivityTimer(EventProperty.TimeInGroupDiscussion)
        groupInfo.refresh()
        isReadOnly.refresh()
        toolbar!!.groupRefresher.start()
        updateToolbarTask.start()
        refreshViewTask.start()
        draftRestoreTask.start()
        if (UiUtils.isMarshmallowOrLater()) {
            hasCalendarItems.refresh()
            calendarTask.start()
        }
        // Caps the input at padding on both sides plus 4.3 lines. Example: 12 px padding and a 40
        // px line height give 24 + 172 = 196 px.
        messageInput!!.setMaxHeight(resources.getDimensionPixelSize(R.dimen.conversation_message_input_box_padding) * 2 + (4.3f * messageInput!!.lineHeight).toInt())
        // Picture paths passed in the intent open the media preview once; the extra is removed so
        // a later resume does not reopen it.
        val pictureBatchPaths = intent.getStringArrayExtra("pictureBatchPaths")
        if (pictureBatchPaths != null && pictureBatchPaths.size > 0) {
            Logger.debug("GroupConversationActivity.onResume: have " + pictureBatchPaths.size + " extra image paths")
            val helper = mediaShareHelper
            val builder = MediaPreviewActivity.MediaPreviewParams.MediaPreviewParamsBuilder()
            builder.paths = pictureBatchPaths
            builder.deleteOriginal = false
            builder.isRecorded = false
            builder.hideAddMore = false
            helper.openPreview(builder)
            intent.removeExtra("pictureBatchPaths")
        }
        // Forwarded text is normalized and sent at once if non-empty; otherwise non-empty shared
        // text replaces the input. Each extra is removed after use so it acts only once.
        if (intent.getStringExtra("forwardMessageToConversation") != null) {
            val forwardedText = intent.getStringExtra("forwardMessageToConversation")
            if (!TextUtils.isEmpty(forwardedText)) {
                val text = StringUtils.normalize(forwardedText)
                if (!TextUtils.isEmpty(text)) {
                    groupsModel.sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, text))
                }
            }
            intent.removeExtra("forwardMessageToConversation")
        } else if (intent.getStringExtra("sharedText") != null && !intent.getStringExtra("sharedText").isEmpty()) {
            messageInput!!.setText("")
            messageInput!!.append(intent.getStringExtra("sharedText"))
            intent.removeExtra("sharedText")
        }
        // Notifications pause and this conversation is reported as read; onPause reports null and
        // unregisters the screenshot listener registered here.
        Alaskaki.getNotificationManager()!!.pauseNotifications()
        Alaskaki.getNotificationManager()!!.dispatchRead(groupConversationUri)
        groupsModel.refreshGroup(groupConversationUri)
        ScreenshotDetector.register(connectivityListener)
        Logger.info("close", "Group conversation")
    }

    /**
     * Undoes onResume: marks the group contacted if a message went out, stops the monitors,
     * disposes the computed values, saves the normalized draft under groupConversationUri and
     * cancels both typing timers.
     */
    override fun onPause() {
        // The provider id is looked up once and cached; a null groupUri or a failed lookup leaves
        // it at or below 0, and then no contact is marked.
        if (sentMessage && PermissionUtils.hasContactsPermission(this)) {
            if (contactsProviderId <= 0L) {
                val uri = groupUri
                val providerId: Long
                if (uri != null) {
                    providerId = ContactsSyncHelper.queryContactsProviderId(this, "vnd.android.cursor.item/com.norvanor.contact.user", uri)
                } else {
                    Logger.warn("Can not get ContactsProviderId for Null groupUri")
                    providerId = -1L
                }
                contactsProviderId = providerId
            }
            if (contactsProviderId > 0L) {
                ContactsSyncHelper.markContacted(this, contactsProviderId)
            }
        }
        // The group is refreshed on leaving as it was on entry.
        groupsModel.refreshGroup(groupConversationUri)
        if (forwardTask != null) {
            forwardTask!!.stop()
        }
        refreshViewTask.stop()
        emailAction.stop()
        toolbar!!.groupRefresher.stop()
        isReadOnly.dispose()
        groupInfo.dispose()
        draftRestoreTask.stop()
        if (UiUtils.isMarshmallowOrLater()) {
            calendarTask.stop()
            hasCalendarItems.dispose()
        }
        val draft = StringUtils.normalize(messageInput!!.text.toString())
        // The draft is saved even when empty, so an emptied input overwrites an older draft, which
        // draftRestoreTask then skips.
        groupsModel.putSetting(groupConversationUri, draft)
        Alaskaki.getEventTracker()!!.stopActivityTimer(EventProperty.TimeInGroupDiscussion)
        super.onPause()
        if (idleTimer.isPresent()) {
            idleTimer.get().cancel()
        }
        idleTimer = com.google.common.base.Optional.absent<Timer>()
        typingState!!.cancelIfScheduled()
        updateToolbarTask.stop()
        Alaskaki.getNotificationManager()!!.dispatchRead(null)
        ScreenshotDetector.unregister(connectivityListener)
    }

    /**
     * On focus gain the tutorial is shown once ever, marked as shown before it appears, with
     * orientation locked to portrait until it is dismissed; otherwise input focus is refreshed.
     * Any scrollToMessageId extra is consumed on the first focus gain that sees it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            if (!Alaskaki.getSetupConfig().hasShownGroupTutorialScreen()) {
                Alaskaki.getSetupConfig().markGroupTutorialScreenShown()
                runOnUiThread(object : Runnable {
                    override fun run() {
                        lockOrientation()
                        val tutorial = GroupTutorialView(this@GroupConversationActivity)
                        tutorial.setOnDismissListener(object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {
                                unlockOrientation()
                            }
                        })
                        tutorial.show(window.decorView)
                    }
                })
            } else {
                refreshOptions()
            }
            val messageId = intent.getStringExtra("scrollToMessageId")
            intent.removeExtra("scrollToMessageId")
            try {
                // The id is matched against adapter item ids by linear scan; position becomes -1
                // when none match and the list does not move. Example: ids 5, 7, 9 and target 7
                // scroll to position 1.
                if (!TextUtils.isEmpty(messageId)) {
                    val id = java.lang.Long.parseLong(messageId)
                    if (bbmBubbleList != null && messageAdapter != null) {
                        val adapter = messageAdapter!!
                        var position = 0
                        while (true) {
                            if (position >= adapter.itemCount) {
                                position = -1
                                break
                            }
                            if (adapter.getItemId(position) == id) {
                                break
                            }
                            position++
                        }
                        if (position >= 0) {
                            bbmBubbleList!!.scrollToPosition(position)
                        }
                    }
                }
            } catch (e: NumberFormatException) {
                Logger.warn("Received non numerical initial message id")
            }
        }
    }

    /**
     * Releases what onCreate attached: listeners are cleared before views are removed and
     * references nulled, the adapter's loaders and voice player are released, and the list's scale
     * factor is saved under the key onCreate reads. Glide's memory cache is cleared last.
     */
    override fun onDestroy() {
        Logger.info("onDestroy", GroupConversationActivity::class.java)
        super.onDestroy()
        disposables.dispose()
        if (forwardTask != null) {
            forwardTask = null
        }
        if (activeDialog != null) {
            activeDialog!!.dismiss()
            activeDialog = null
        }
        if (stickerImageLoader != null) {
            stickerImageLoader!!.clearActivity(this)
            stickerImageLoader = null
        }
        if (thumbnailImageLoader != null) {
            thumbnailImageLoader!!.clearActivity(this)
            thumbnailImageLoader = null
        }
        if (attachmentDeleted) {
            UiUtils.dismissTransientMessages()
        }
        messageAdapter?.setBubbleStyle(null as StringActionListener?)
        messageAdapter?.stickerClickListener = null
        messageAdapter?.setActionListener(null as ShareEventListener?)
        if (messageAdapter != null) {
            val adapter = messageAdapter!!
            if (adapter.thumbnailLoader != null) {
                adapter.thumbnailLoader.clearActivity(adapter.activity)
                adapter.thumbnailLoader = null
            }
            if (adapter.avatarLoader != null) {
                adapter.avatarLoader.setExitTasksEarly()
                adapter.avatarLoader.clearActivity(adapter.activity)
                adapter.avatarLoader = null
            }
            adapter.monitor.stop()
            if (adapter.voiceNotePlayer != null) {
                adapter.voiceNotePlayer.stop()
                adapter.voiceNotePlayer.release()
                adapter.voiceNotePlayer = null
            }
            messageAdapter = null
        }
        if (toolbar != null) {
            toolbar!!.releaseViews()
            toolbar = null
        }
        val editor = Alaskaki.getDefaultPreferences().edit()
        bbmBubbleList?.let { editor.putFloat("conversation_zoom_factor", it.getScaleFactor().get() as Float) }
        editor.apply()
        bbmBubbleList?.setOnScrollListener(null)
        bbmBubbleList?.removeAllViews()
        bbmBubbleList = null
        layoutManager?.removeAllViews()
        layoutManager = null
        bbmGroupDescription = null
        maxLengthWatcher?.detach()
        maxLengthWatcher = null
        messageInput?.removeTextChangedListener(textWatcher)
        messageInput?.setOnKeyListener(null)
        messageInput = null
        emoticonPanel?.setStickerPickerListener(null)
        emoticonPanel?.setOnCartClickedListener(null)
        emoticonPanel?.setLowerPanelVisibilityListener(null)
        emoticonPanel?.release()
        emoticonPanel?.removeAllViews()
        emoticonPanel = null
        emoticonPanelLayout?.setEmoticonInputPanel(null)
        emoticonPanelLayout?.setOnRootTouchListener(null)
        emoticonPanelLayout?.removeAllViewsInLayout()
        emoticonPanelLayout = null
        com.bumptech.glide.Glide.get(this).clearMemory()
    }

    /**
     * Does nothing when the trimmed text is empty and no picture is pending. A pending picture
     * wins over a quote, and a quote over plain text; the picture carries the trimmed text as
     * caption. Afterwards attachment and quote are cleared, the input emptied, typing reset and
     * sentMessage set. Example: text "hi" with a quote sends a Quote message.
     */
    protected fun sendCurrentMessage() {
        val attachmentActive = !attachmentDeleted && !TextUtils.isEmpty(pendingPicturePath)
        val quoteActive = !attachmentDeleted && quote != null
        val message = StringUtils.normalize(messageInput!!.text.toString())
        if (message.trim { it <= ' ' }.length == 0 && !attachmentActive) {
            return
        }
        if (attachmentActive) {
            sendPreviewImages(arrayOf(MediaPreviewItem(pendingPicturePath!!, pendingPicturePath!!, "", message.trim { it <= ' ' })))
        } else if (quoteActive) {
            groupsModel.sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, message).setType(MessageSend.MessageType.Quote).setQuote(quote))
        } else if (messageInput!!.text!!.length != 0) {
            groupsModel.sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, message))
        }
        clearAttachment()
        messageInput!!.setText("")
        typingState!!.reset()
        sentMessage = true
    }

    /**
     * Invite and start-chat items follow isReadOnly; history hides only for an existing
     * conversation of a cloud-protected group; copy and email hide for a cloud-protected group.
     * Delete topic shows only to admins when isReadOnly is false, where leave is hidden. The
     * invite item is set twice, and the later call, needing isReadOnly and canInvite, decides it.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        setItemVisible(menu.findItem(R.id.group_chat_invite), isReadOnly.get())
        setItemVisible(menu.findItem(R.id.group_chatlist_menu_start_chat), isReadOnly.get())
        val info = groupInfo.get()
        val historyItem = menu.findItem(R.id.group_chat_menu_history)
        if (info.exists == TriState.YES && isChatLocked()) {
            historyItem?.setVisible(false)
        } else if (historyItem != null) {
            historyItem.setVisible(true)
        }
        val copyChatMenu = menu.findItem(R.id.group_chat_menu_copy)
        val emailChatMenu = menu.findItem(R.id.group_chat_menu_email)
        if (isChatLocked()) {
            if (copyChatMenu != null && copyChatMenu.isVisible) {
                copyChatMenu.setVisible(false)
            }
            if (emailChatMenu != null && emailChatMenu.isVisible) {
                emailChatMenu.setVisible(false)
            }
        } else {
            if (copyChatMenu != null && !copyChatMenu.isVisible) {
                copyChatMenu.setVisible(true)
            }
            if (emailChatMenu != null && !emailChatMenu.isVisible) {
                emailChatMenu.setVisible(true)
            }
        }
        val group = groupsModel.getGroup(groupUri)
        if (!isReadOnly.get()) {
            if (group.isAdmin) {
                menu.findItem(R.id.group_chat_menu_delete_topic).setVisible(true)
            } else {
                menu.findItem(R.id.group_chat_menu_delete_topic).setVisible(false)
            }
            menu.findItem(R.id.group_chat_menu_leave).setVisible(false)
        } else {
            menu.findItem(R.id.group_chat_menu_delete_topic).setVisible(false)
        }
        if (isReadOnly.get() && canInvite) {
            setItemVisible(menu.findItem(R.id.group_chat_invite), true)
        } else {
            setItemVisible(menu.findItem(R.id.group_chat_invite), false)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.group_chat_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item returns true. Invite needs memberCount below memberLimit, so 30 members against a
     * limit of 30 show the max members toast, and a non-empty groupUri before the barcode, PIN,
     * contact and email sheet opens. End chat sends a clear request and finishes only on the
     * positive button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.group_chat_invite -> {
                if (memberCount.get() < memberLimit) {
                    val bottomSheetItems: MutableList<BottomSheetDialogs.BottomSheetItem> = ArrayList()
                    val groupUri = groupUri
                    if (TextUtils.isEmpty(groupUri)) {
                        Logger.error("Cannot send group invite because the groupUri is empty")
                    } else {
                        bottomSheetItems.add(BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_barcode, R.drawable.ic_barcode_grey, GroupBarcodeInviteSheetActionListener(this@GroupConversationActivity, groupUri)))
                        bottomSheetItems.add(BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_pin, R.drawable.ic_invite_by_pin, GroupPinInviteSheetActionListener(this@GroupConversationActivity, groupUri)))
                        bottomSheetItems.add(BottomSheetDialogs.BottomSheetItem(R.string.invite_bbm_contact, R.drawable.ic_invite_by_pin, GroupContactInviteSheetActionListener(this@GroupConversationActivity, groupUri)))
                        bottomSheetItems.add(BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email, GroupEmailInviteSheetActionListener(this@GroupConversationActivity, groupUri)))
                        InviteHelper.getInstance(this)
                        InviteHelper.showInviteMenu(this, bottomSheetItems)
                    }
                } else {
                    UiUtils.showToast(this, getString(R.string.group_max_members))
                }
            }
            R.id.group_chatlist_menu_start_chat -> GroupUtils.showNewChatDialog(this, groupUri)
            R.id.group_chat_menu_copy -> {
                Logger.warn("Group Copy Chat Clicked", GroupConversationActivity::class.java)
                copyAction.start()
            }
            R.id.group_chat_menu_email -> {
                Logger.warn("Group Email Chat Clicked", GroupConversationActivity::class.java)
                emailAction.start()
            }
            R.id.group_chat_menu_history -> {
                Logger.warn("Group Chat History Clicked", GroupConversationActivity::class.java)
                val intent = Intent(this, GroupChatHistorySettingsActivity::class.java)
                intent.putExtra("groupConversationUri", groupConversationUri)
                intent.putExtra("groupUri", groupUri)
                startActivity(intent)
            }
            R.id.group_chat_menu_setting -> {
                Logger.warn("Group Setting Clicked", GroupConversationActivity::class.java)
                GroupUtils.openGroupSettings(this, groupUri)
            }
            R.id.group_chat_menu_delete_topic -> {
                Logger.warn("Group Topic delete Clicked", GroupConversationActivity::class.java)
                val groupInfo = groupInfo.get()
                TopicDeleteDialog(this, groupInfo, GroupDialogController.GroupDialogAction.ADMIN, groupsModel).dialog.show(this)
            }
            R.id.group_chat_menu_leave -> {
                val group = groupsModel.getGroup(groupUri)
                GroupDialogController(this, group, GroupDialogController.GroupDialogAction.MEMBER, groupsModel).dialog.show(this)
            }
            R.id.group_chat_menu_end_chat -> {
                Logger.warn("Group Clear Chat Clicked", GroupConversationActivity::class.java)
                val builder = AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                builder.setTitle(R.string.chats_end_chat).setMessage(R.string.conversation_activity_end_chat_warning_message).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        Logger.warn("endchat Dialog LeftButton Clicked", GroupConversationActivity::class.java)
                        dialog.dismiss()
                    }
                }).setPositiveButton(R.string.chats_end_chat, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        Logger.warn("endchat Dialog RightButton Clicked", GroupConversationActivity::class.java)
                        groupsModel.sendRequest(GroupService.Requests.groupConversationClear(groupConversationUri))
                        dialog.dismiss()
                        finish()
                    }
                })
                builder.create().show()
            }
        }
        return true
    }

    /**
     * Setup runs only when UiUtils.finishIfFalse returns false for a present, non-empty
     * conversation URI. The share helper, toolbars, header, loaders, input panel, list and adapter
     * are built, then saved picture and panel state are restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupConversationUri = intent.getStringExtra("groupConversationUri")
        // The saved URI is used only when the intent gave none or an empty one and the bundle is
        // non-empty.
        if ((groupConversationUri == null || groupConversationUri!!.isEmpty()) && savedInstanceState != null && !savedInstanceState.isEmpty) {
            groupConversationUri = savedInstanceState.getString("groupConversationUri")
        }
        if (!UiUtils.finishIfFalse(this, groupConversationUri != null && !groupConversationUri!!.isEmpty(), "No conversation URI specified in Intent")) {
            setContentView(R.layout.activity_group_conversation)
            ButterKnife.bind(this)
            getActivityComponent().inject(this)
            emoticonPanelLayout = findViewById(R.id.conversation_root) as EmoticonPanelViewLayout
            // These request codes are handed to the share helper; none of them is among the codes
            // onActivityResult handles directly.
            val options = MediaShareHelper.ShareOptions()
            options.galleryRequestCode = 3
            options.galleryLoader = galleryLauncher
            options.photoRequestCode = 4
            options.videoRequestCode = 6
            options.previewRequestCode = 12
            options.previewLoader = previewResultHandler
            options.intentHandler = mediaPreviewResult
            mediaShareHelper.attach(this, options)
            // A camera file URI saved before recreation is restored only when the helper has none.
            if (mediaShareHelper.selectedUri == null && savedInstanceState != null && !savedInstanceState.isEmpty) {
                mediaShareHelper.selectedUri = savedInstanceState.getParcelable<Uri>("cameraFileUri")
            }
            window.setBackgroundDrawable(null)
            toolbar = findViewById(R.id.main_toolbar) as GroupsMainToolbar
            setupToolbarWithTitle(toolbar, "")
            toolbar!!.setGroupUri(groupUri)
            StatusBarDarkModeHelper.applyDarkStatusBar(this)
            toolbar!!.setIsInConversation(true)
            bbmGroupDescription = toolbar!!.getBarGroupDescription()
            // The old group toolbar is hidden and the new wrapper shown; its inner toolbar
            // receives the header, whose click opens the group chat through GroupChatOpener.
            findViewById<View>(R.id.group_toolbar).visibility = View.GONE
            val toolbarWrapper = findViewById<View>(R.id.group_toolbar_new)
            toolbarWrapper.visibility = View.VISIBLE
            val appToolbar = toolbarWrapper.findViewById(R.id.main_toolbar_group) as Toolbar
            setupToolbarWithTitle(appToolbar, "")
            val uri = groupUri
            val config = messageConfig
            val header: ActionBarHeaderView = GroupToolbarHeader(this, uri, config, appToolbar, this, uri, config, appToolbar)
            header.onActionBarClick = GroupChatOpener(this, uri)
            groupHeader = com.google.common.base.Optional.of(header)
            groupHeader!!.get().setPresenter(GroupHeaderTask(groupUri, groupConversationUri, groupHeader!!.get(), groupsModel))
            // Both image loaders share one cache config, set with setMemCacheSizePercent(0.25f).
            val cacheConfig = ImageCache.Config()
            cacheConfig.setMemCacheSizePercent(0.25f)
            val urlFetcher = UrlFetcher(this, this, true, 604800, UrlFetcher.Priority.MEDIUM)
            // The sticker loader is sized from the sticker message height, given twice that height
            // and the height itself; the thumbnail loader takes 200.
            val stickerSize = resources.getDimensionPixelSize(R.dimen.conversation_sticker_message_height)
            stickerImageLoader = ImageFetcher(this, stickerSize * 2, stickerSize)
            stickerImageLoader!!.setDataFetcher(urlFetcher)
            stickerImageLoader!!.loadPlaceholderResource(R.drawable.sticker_placeholder_thumbnail)
            stickerImageLoader!!.fadeIn = false
            stickerImageLoader!!.setCacheParams(cacheConfig)
            thumbnailImageLoader = ImageFetcher(this, 200)
            thumbnailImageLoader!!.fadeIn = false
            thumbnailImageLoader!!.setCacheParams(cacheConfig)
            emoticonPanel = findViewById(R.id.emoticon_input_panel) as EmoticonInputPanel
            emoticonPanel!!.setHasStickerPicker(true)
            // A picked sticker is sent as a GroupStickerSend with alt text, and typing state is
            // reset as for a text send.
            emoticonPanel!!.setStickerPickerListener(object : StickerPicker.StickerPickerListener {
                override fun onStickerClicked(sticker: Sticker, packIndex: Int) {
                    Logger.warn("Group Sticker clicked", GroupConversationActivity::class.java)
                    val model = groupsModel
                    val altText = getString(R.string.conversation_groups_alt_sticker_sent)
                    val conversationUri = groupConversationUri
                    val stickerId = sticker.id
                    model.sendRequest(GroupService.Requests.GroupStickerSend(altText, conversationUri, stickerId))
                    typingState!!.reset()
                }
            })
            // The cart opens the sticker store with code 2, which onActivityResult answers by
            // passing the purchased pack id to the panel.
            emoticonPanel!!.setOnCartClickedListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Logger.warn("clicked on cart", GroupConversationActivity::class.java)
                    StoreUtils.openStickerPacks(this@GroupConversationActivity, 2, "Group Conversation")
                }
            })
            emoticonPanel!!.setTimeBombAllowed(false)
            emoticonPanel!!.setKeyboardEnterAsNewLineOverrideAllowed(true)
            emoticonPanel!!.setOnActionClickedListener(inputActionListener)
            emoticonPanelLayout!!.setEmoticonInputPanel(emoticonPanel)
            emoticonPanel!!.setLowerPanelVisibilityListener(object : EmoticonInputPanel.LowerPanelVisibilityListener {
                override fun onVisibilityChanged(isVisible: Boolean) {
                    val actionBar = supportActionBar
                    if (actionBar != null) {
                        if (isVisible) {
                            // In landscape the action bar hides while the lower panel is open,
                            // except on square screens, and shows again when it closes.
                            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !UiUtils.isSquareScreen(this@GroupConversationActivity)) {
                                actionBar.hide()
                            }
                        } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            actionBar.show()
                        }
                    }
                }
            })
            emoticonPanel!!.resetOptions()
            messageInput = emoticonPanel!!.getMessageInput()
            messageInput!!.addTextChangedListener(textWatcher)
            maxLengthWatcher = MaxLengthTextWatcher.attach(messageInput, 2000)
            // The zoom factor defaults to 1.0 when none was saved.
            val zoomFactor = PreferenceManager.getDefaultSharedPreferences(applicationContext).getFloat("conversation_zoom_factor", 1.0f)
            bbmBubbleList = findViewById(R.id.list_messages) as BbmBubbleListView
            messageBubbleHelper.bind(messageConfig, findViewById(R.id.content_background))
            if (bbmBubbleList != null) {
                bbmBubbleList!!.setScaleFactor(zoomFactor)
                messageBubbleHelper.applyBackground()
            }
            layoutManager = LinearLayoutManager(this)
            layoutManager!!.setOrientation(LinearLayoutManager.VERTICAL)
            layoutManager!!.setStackFromEnd(true)
            layoutManager!!.setItemPrefetchEnabled(false)
            bbmBubbleList!!.setLayoutManager(layoutManager)
            // The adapter gets four handlers: video listener as bubble style, sticker clicks,
            // image listener as action listener and media handler as text style; onDestroy clears
            // the bubble style, sticker and action listeners.
            messageAdapter = GroupMessageAdapter(this, bbmBubbleList, groupConversationUri, groupUri, messageConfig)
            messageAdapter!!.setBubbleStyle(GroupVideoListener(this, bbmTracker, groupsModel))
            messageAdapter!!.stickerClickListener = messageListener
            messageAdapter!!.setActionListener(GroupImageListener(groupsModel, this, bbmTracker))
            messageAdapter!!.textStyle = ConversationMediaHandler(bbmTracker, this, groupsModel)
            bbmBubbleList!!.setAdapter(messageAdapter)
            // A press while the list is at the bottom refreshes the group, and a tap closes the
            // lower panel to dismiss the keyboard.
            emoticonPanelLayout!!.setOnRootTouchListener(object : EmoticonPanelViewLayout.RootTouchListener(bbmBubbleList) {
                override fun onPressDown() {
                    if (isAtBottom) {
                        groupsModel.refreshGroup(groupConversationUri)
                    }
                }

                override fun onPressUp() {}

                override fun onTap() {
                    Logger.warn("ListView tapped to dismiss keyboard", GroupConversationActivity::class.java)
                    emoticonPanel!!.closeLowerPanel()
                }
            })
            bbmBubbleList!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                    // A refresh follows only a user drag that comes to rest at the bottom.
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isScrolling = true
                    } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isScrolling && isAtBottom) {
                            groupsModel.refreshGroup(groupConversationUri)
                        }
                        isScrolling = false
                    }
                }
            })
            typingState = DelayedSendTask(groupConversationUri, 1)
            // On recreation any attachment is cleared first; a saved picture path is reattached
            // only if its file still exists, with its icon placeholder, thumbnail, name and
            // formatted size. The saved lower panel mode is reapplied only when it has the right
            // type.
            if (savedInstanceState != null && !savedInstanceState.isEmpty) {
                val picturePath = savedInstanceState.getString("pictureBatchPaths")
                clearAttachment()
                if (TextUtils.isEmpty(picturePath)) {
                    Logger.info("GroupConversationActivity, trying to attach empty picture path, ignore")
                } else {
                    val pictureFile = File(picturePath)
                    if (pictureFile.exists()) {
                        Logger.info("GroupConversationActivity:Length: " + pictureFile.length())
                        emoticonPanel!!.hideAttachmentView()
                        attachmentPreview = AttachmentView(this)
                        attachmentPreview!!.setCancelButtonOnClickListener(GroupPictureRemoveClickListener(this))
                        pendingPicturePath = picturePath
                        val placeholder = FileUtils.getFileIcon(picturePath)
                        thumbnailImageLoader!!.loadPlaceholderResource(placeholder)
                        thumbnailImageLoader!!.loadImage(Uri.encode(picturePath), attachmentPreview!!.getThumbnail())
                        attachmentPreview!!.setPrimaryText(pictureFile.name)
                        attachmentPreview!!.setSecondaryText(FileUtils.formatFileSize(this, pictureFile.length()))
                        setAttachmentShown(true)
                    }
                }
                val state = savedInstanceState.getSerializable("lowerPanelState")
                if (state is EmoticonInputPanel.LowerPanelMode) {
                    emoticonPanel!!.setLowerPanel(state)
                }
            }
            // A finished recording is sent as a voice note only when the file exists; a missing
            // permission shows the permission dialog.
            emoticonPanel!!.setVoiceRecordingListener(object : VoiceRecorderButton.RecordingListener {
                override fun onRecordingStarted() {}

                override fun onRecordingFinished(recordedAudioFile: File?) {
                    if (recordedAudioFile != null && recordedAudioFile.exists()) {
                        val path = recordedAudioFile.absolutePath
                        sendVoiceNote(path)
                    } else {
                        Logger.error("Voice note file doesn't exist!")
                    }
                }

                override fun onRecordingCancelled() {}

                override fun onPermissionRequired(permission: String?) {
                    PermissionUtils.showPermissionDialog(this@GroupConversationActivity)
                }
            })
            floatingDateSeparator.visibility = View.GONE
        }
    }

    /**
     * A new intent for a different, non-empty conversation reopens through GroupUtils and finishes
     * this instance; the same URI or no extra keeps the current screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("groupConversationUri")) {
            val conversationUri = intent.getStringExtra("groupConversationUri")
            if (!TextUtils.isEmpty(conversationUri) && conversationUri != groupConversationUri) {
                GroupUtils.openGroupConversation(this, groupUri, conversationUri)
                finish()
            }
        }
    }

    /**
     * In landscape the action bar is hidden while the lower panel is open and shown otherwise; the
     * background is reapplied for every configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Portrait always shows the action bar.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (emoticonPanel!!.isLowerPanelOpen()) {
                    actionBar.hide()
                } else {
                    actionBar.show()
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                actionBar.show()
            }
        }
        // When a hardware keyboard becomes available and
        // the input is empty, focus and the keyboard panel are re-requested.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO && messageInput != null && messageInput!!.text.toString().isEmpty()) {
            refreshOptions()
        }
        messageBubbleHelper.applyBackground()
    }

    /**
     * Saves the keys onCreate restores; the picture path reuses the name pictureBatchPaths, but
     * here it is a single string in the bundle, not the intent's string array.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("groupConversationUri", groupConversationUri)
        if (!TextUtils.isEmpty(pendingPicturePath)) {
            outState.putString("pictureBatchPaths", pendingPicturePath)
        }
        outState.putSerializable("lowerPanelState", emoticonPanel!!.lowerPanelMode)
        outState.putParcelable("cameraFileUri", mediaShareHelper.selectedUri)
    }

    /**
     * Code 2 delivers a purchased sticker pack, code 5 the cropped avatar bitmap from
     * startAvatarCrop, and 10022 a barcode result; for 10022, invite extras are added only when
     * there is room and the user may invite, before InviteHelper handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.warn("AssetSharing: onActivityResult with request code : " + requestCode + " result code :" + resultCode, GroupConversationActivity::class.java, *emptyArray<Any>())
        // Cancelled or failed results are ignored here after super has run.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2 -> {
                    val packId = data!!.getStringExtra("purchasedStickerPackId")
                    emoticonPanel!!.onStickerPackPurchased(packId)
                }
                5 -> {
                    val extras = data!!.extras
                    if (extras != null) {
                        AvatarUtils.setAvatar(this, extras.getParcelable<Bitmap>("data"))
                    }
                }
                10022 -> {
                    val group = groupsModel.getGroup(groupUri)
                    if (memberCount.get() < memberLimit && (group.isAdmin || group.allowNonAdminToInvite)) {
                        data!!.putExtra("group_invite", true)
                        data.putExtra("group_uri", groupUri)
                        data.putExtra("group_name", group.name)
                    }
                    InviteHelper.getInstance(applicationContext).handleBarcodeResult(data, this)
                }
            }
        }
    }

    private fun saveMedia(mediaUri: Uri) {
        FileTransferUtil.promptSavePicture(this, mediaUri, R.string.saving_media_control_dialog_title, R.string.saving_media_control_dialog_body)
    }

    /**
     * Dismisses the undo snackbar if the attachment was deleted, then drops the picture path and
     * quote and hides the attachment view.
     */
    internal fun clearAttachment() {
        if (attachmentDeleted) {
            UiUtils.dismissTransientMessages()
        }
        pendingPicturePath = null
        quote = null
        attachmentDeleted = false
        setAttachmentShown(false)
    }

    /**
     * No-op before the panel exists or after onDestroy clears it.
     */
    internal fun setAttachmentShown(isShown: Boolean) {
        if (emoticonPanel != null) {
            if (isShown) {
                emoticonPanel!!.showAttachmentView(attachmentPreview)
            } else {
                emoticonPanel!!.hideAttachmentView()
            }
        }
    }

    /**
     * Hides the attachment but keeps its path and quote, marking them deleted so sends ignore
     * them; undo clears the mark and shows the view again.
     */
    protected fun showAttachmentDeletedToast() {
        attachmentDeleted = true
        setAttachmentShown(false)
        emoticonPanel!!.closeLowerPanel()
        UiUtils.showSnackbarWithAction(this, getString(R.string.conversation_button_toast_attachment_deleted), getString(R.string.conversation_button_toast_undo), object : View.OnClickListener {
            override fun onClick(v: View) {
                attachmentDeleted = false
                setAttachmentShown(true)
                emoticonPanel!!.closeLowerPanel()
            }
        })
    }

    /**
     * True when the last item is visible. Example: with 50 items, last visible position 49 gives
     * true and 48 gives false. An empty list, a missing view or any exception from the manager
     * gives false.
     */
    private val isAtBottom: Boolean
        get() {
            if (bbmBubbleList != null && layoutManager != null && messageAdapter != null && messageAdapter!!.itemCount > 0) {
                try {
                    if (layoutManager!!.findLastVisibleItemPosition() >= messageAdapter!!.itemCount - 1) {
                        return true
                    }
                } catch (e: Exception) {
                }
            }
            return false
        }

    /**
     * When the conversation exists, memberUris are joined with commas and followed directly by the
     * singular or plural writing string; with none, the status text is shown instead. Example: two
     * URIs give "A, B" plus the plural string. nMember only tracks whether a name was written yet.
     */
    internal fun updateTypingIndicator() {
        val model = groupsModel
        val chat = groupInfo.get()
        if (chat.exists == TriState.YES && bbmGroupDescription != null) {
            val members = StringBuilder()
            val writerUris = chat.memberUris
            if (writerUris != null && !writerUris.isEmpty()) {
                var nMember = 0
                for (writerUri in writerUris) {
                    if (nMember != 0) {
                        members.append(", ")
                    }
                    val contact = model.getGroupContact(writerUri)
                    members.append(ConversationText.getContactName(ConversationText.loadContactForPresence(contact), contact))
                    nMember = 1
                }
                val text = members.append(resources.getString(if (writerUris.size > 1) R.string.group_conversation_are_writing_messages else R.string.group_conversation_is_writing_a_message))
                bbmGroupDescription!!.setText(text.toString())
            } else {
                updateStatusText()
            }
        }
    }

    /**
     * Hides the description when isReadOnly is true, else shows the subject.
     */
    private fun updateStatusText() {
        if (bbmGroupDescription != null) {
            if (isReadOnly.get()) {
                bbmGroupDescription!!.visibility = View.GONE
            } else {
                bbmGroupDescription!!.setText(groupInfo.get().subject)
            }
        }
    }

    /**
     * Access is granted only for a conversation known to exist; MAYBE counts as no.
     */
    final override fun isAccessAllowed(): Boolean {
        return groupsModel.getGroupConversation(groupConversationUri).exists == TriState.YES
    }

    /**
     * Cloud protection of the group gates copying, sharing, forwarding and the history item.
     */
    private fun isChatLocked(): Boolean {
        return Passphrases.isCloudProtectedUser(groupsModel.getGroup(groupUri))
    }

    /**
     * No items for a video still in transfer. The view type ordinal picks the items: delete, and
     * retract when recallable, for all but system, unavailable and deleted rows; display and
     * share, plus save when incoming, for photos whose group picture exists; edit, copy and quote
     * for text; forward for plain text. A locked chat drops copy, share and forward; recalled
     * messages drop edit, copy, quote and forward.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)
        val viewType = (menuInfo as ContextMenuWrapperLayout.WrappedContextMenuInfo).viewType
        val message = messageAdapter!!.isValidPosition(menuInfo.position)
        val isChatLocked = isChatLocked()
        val groupChat = message.groupChat
        if (isPlayable(groupChat)) {
            val isRecalledMessage = message.groupChat.state == GroupChat.MessageState.Recalled
            val itemViewType = ItemViewType.values()[viewType]
            when (itemViewType) {
                ItemViewType.ITEM_VIEW_TYPE_SYSTEM_MESSAGE -> {
                }

                ItemViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE -> {
                }

                ItemViewType.ITEM_VIEW_TYPE_DATA_DELETED -> {
                }

                else -> {
                    if (UiUtils.isMessageRecallable(groupChat)) {
                        menu.add(Menu.NONE, R.id.slide_menu_item_options_retract_message, Menu.NONE, R.string.positive_btn_delete_retract_confirmation)
                    }
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_delete_message, Menu.NONE, R.string.context_menu_option_delete)
                }
            }
            when (itemViewType) {
                ItemViewType.ITEM_VIEW_TYPE_PHOTO_INCOMING, ItemViewType.ITEM_VIEW_TYPE_PHOTO_OUTGOING -> {
                    if (!TextUtils.isEmpty(message.groupChat.pictureUri)) {
                        Alaskaki.getInstance()
                        if (Alaskaki.getUiModels().getGroupPicture(groupChat.pictureUri, groupUri).exists == TriState.YES) {
                            if (groupChat.incoming) {
                                menu.add(Menu.NONE, R.id.slide_menu_item_options_save_picture, Menu.NONE, R.string.context_menu_option_save_picture)
                            }
                            menu.setHeaderTitle(R.string.picture)
                            menu.add(Menu.NONE, R.id.slide_menu_item_options_set_as_bbm_display, Menu.NONE, R.string.slide_menu_set_as_bbm_display).setIcon(R.drawable.ic_navigationbar_profile)
                            if (!isChatLocked) {
                                menu.add(Menu.NONE, R.id.slide_menu_item_options_share, Menu.NONE, R.string.slide_menu_share)
                            }
                        }
                    }
                }

                ItemViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING -> {
                    if (!isRecalledMessage) {
                        menu.add(Menu.NONE, R.id.slide_menu_item_options_edit, Menu.NONE, R.string.context_menu_option_edit)
                    }
                    menu.setHeaderTitle(R.string.message)
                    if (!isRecalledMessage) {
                        if (!isChatLocked) {
                            menu.add(Menu.NONE, R.id.slide_menu_item_options_copy_message, Menu.NONE, R.string.context_menu_option_copy)
                        }
                        menu.add(Menu.NONE, R.id.slide_menu_item_options_quote_message, Menu.NONE, R.string.context_menu_quote_message)
                    }
                }

                ItemViewType.ITEM_VIEW_TYPE_TEXT_INCOMING, ItemViewType.ITEM_VIEW_TYPE_QUOTE_OUTGOING, ItemViewType.ITEM_VIEW_TYPE_QUOTE_INCOMING -> {
                    menu.setHeaderTitle(R.string.message)
                    if (!isRecalledMessage) {
                        if (!isChatLocked) {
                            menu.add(Menu.NONE, R.id.slide_menu_item_options_copy_message, Menu.NONE, R.string.context_menu_option_copy)
                        }
                        menu.add(Menu.NONE, R.id.slide_menu_item_options_quote_message, Menu.NONE, R.string.context_menu_quote_message)
                    }
                }

                ItemViewType.ITEM_VIEW_TYPE_VIDEO_OUTGOING, ItemViewType.ITEM_VIEW_TYPE_VIDEO_INCOMING -> if (message.groupChat.video != null) {
                    menu.setHeaderTitle(R.string.video)
                }

                else -> {
                }
            }
            when (itemViewType) {
                ItemViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING, ItemViewType.ITEM_VIEW_TYPE_TEXT_INCOMING -> if (!isChatLocked && !isRecalledMessage) {
                    menu.add(Menu.NONE, R.id.context_menu_item_options_forward_message, Menu.NONE, R.string.context_menu_forward_message)
                }

                else -> {
                }
            }
        }
    }

    /**
     * The pressed position is mapped to its message first, so every branch acts on that message.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val position = (item.menuInfo as ContextMenuWrapperLayout.WrappedContextMenuInfo).position
        val message = messageAdapter!!.isValidPosition(position).groupChat
        when (item.itemId) {
            R.id.context_menu_item_options_forward_message -> {
                Logger.warn("forward message", ConversationActivity::class.java)
                val shareIntent = Intent(this, SingleEntryShareActivity::class.java)
                forwardTask = GroupForwardMessageMonitor(this, message, shareIntent)
                forwardTask!!.start()
            }

            R.id.slide_menu_item_options_copy_message -> {
                Logger.warn("copy message", GroupConversationActivity::class.java)
                UiUtils.setClipboardData(this, ClipData.newPlainText("simple text", GroupUtils.stripUpgradeMarker(resources, message.text)))
                UiUtils.showToast(this, getString(R.string.message_copied))
            }

            // An admin deleting an incoming photo is asked whether to also delete the remote
            // picture; any other delete gets a plain confirmation.
            R.id.slide_menu_item_options_delete_message -> {
                val group = groupsModel.getGroup(groupUri)
                if (message.incoming && group.isAdmin && message.type == GroupChat.MessageType.Photo) {
                    activeDialog = GroupUtils.createDeletePictureDialog(this, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, button: Int) {
                            // The remote picture is deleted only when the dialog's toggle is
                            // checked, and the local message delete is always sent on confirm.
                            if (button == DialogInterface.BUTTON_POSITIVE && dialog is Dialog) {
                                val removeRemote = dialog.findViewById<View>(R.id.group_picture_delete_remote)
                                if (removeRemote is SettingCompoundButton && removeRemote.compoundButton.isChecked) {
                                    groupsModel.sendRequest(GroupService.Requests.groupPictureDelete(false, message.pictureUri))
                                }
                                groupsModel.sendRequest(GroupService.Requests.groupMessageDelete(groupConversationUri, message.messageId))
                            }
                        }
                    })
                } else {
                    activeDialog = UiUtils.createDeleteConfirmDialog(this, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, button: Int) {
                            dialog.dismiss()
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                groupsModel.sendRequest(GroupService.Requests.groupMessageDelete(groupConversationUri, message.messageId))
                            }
                        }
                    })
                }
            }

            // Editing recalls the original: the old text goes into the input with the cursor at
            // the end, a recall request replaces the message with the recalled string, and an
            // editing banner is shown whose cancel clears it. If handleRecallMessage refuses,
            // false is returned and nothing changes.
            R.id.slide_menu_item_options_edit -> {
                Logger.warn("edit message", ConversationActivity::class.java)
                if (!UiUtils.handleRecallMessage(this, true, true)) {
                    return false
                }
                clearAttachment()
                val msgParts = GroupUtils.stripUpgradeMarker(resources, message.text)
                attachmentPreview = AttachmentView(this)
                attachmentPreview!!.setPrimaryText(Alaskaki.getInstance()!!.getString(R.string.conversation_message_editing, StringUtils.formatQuote(msgParts)))
                attachmentPreview!!.setCancelButtonOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        clearAttachment()
                    }
                })
                messageInput!!.setText(msgParts)
                Alaskaki.getInstance()
                Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupMessageRecall(getString(R.string.conversation_message_recalled), groupConversationUri, message.messageId))
                messageInput!!.setSelection(messageInput!!.text!!.length)
                emoticonPanel!!.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard)
                setAttachmentShown(true)
            }

            // Shows a quote banner with the stripped text and opens the keyboard;
            // GroupQuoteMessageCondition is then watched with the message.
            R.id.slide_menu_item_options_quote_message -> {
                Logger.warn("quote message", GroupConversationActivity::class.java)
                clearAttachment()
                attachmentPreview = AttachmentView(this)
                attachmentPreview!!.setCancelButtonOnClickListener(GroupQuoteRemoveClickListener(this))
                val label = getString(R.string.quote_message_label, StringUtils.formatQuote(GroupUtils.stripUpgradeMarker(resources, message.text)))
                attachmentPreview!!.setPrimaryText(label)
                messageInput!!.setSelection(messageInput!!.text!!.length)
                if (emoticonPanel != null) {
                    emoticonPanel!!.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard)
                }
                ConditionalMonitor.startWatching(GroupQuoteMessageCondition(this, message))
            }

            // A confirmed retract inserts a recalled placeholder for the message in this
            // conversation.
            R.id.slide_menu_item_options_retract_message -> {
                activeDialog = UiUtils.createRecallConfirmDialog(this, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, button: Int) {
                        dialog.dismiss()
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            UiUtils.insertRecalledPlaceholder(message, groupConversationUri)
                        }
                    }
                })
                activeDialog!!.show()
            }

            // Saves the local group picture to the gallery with its MIME type, or an empty type
            // when none is found; a missing local path returns false.
            R.id.slide_menu_item_options_save_picture -> {
                Logger.warn("save picture", ConversationActivity::class.java)
                Alaskaki.getInstance()
                val imagePathToSave = Alaskaki.getUiModels().getGroupPicture(message.pictureUri, groupUri).picturePath
                if (TextUtils.isEmpty(imagePathToSave)) {
                    return false
                }
                val type = ImageUtil.getMimeTypeFromPath(imagePathToSave)
                ImageUtil.saveImageToGallery(imagePathToSave, this, type ?: "")
            }

            // A GIF is read into memory and rewritten to a new image file, then cropping starts
            // with code 5, which onActivityResult handles. A read or write failure returns through
            // super without cropping.
            R.id.slide_menu_item_options_set_as_bbm_display -> {
                Logger.warn("set as bbm display", GroupConversationActivity::class.java)
                Alaskaki.getInstance()
                val groupPicture = Alaskaki.getUiModels().getGroupPicture(message.pictureUri, groupUri)
                if (TextUtils.isEmpty(groupPicture.picturePath)) {
                    return false
                }
                var avatarPath = groupPicture.picturePath
                val type = ImageUtil.getMimeTypeFromPath(groupPicture.picturePath) ?: ""
                // a GIF is copied to a new image file before cropping
                if (type == "image/gif" && !TextUtils.isEmpty(avatarPath)) {
                    try {
                        val gifFile = File(avatarPath)
                        val fileBuffer = ByteArray(gifFile.length().toInt())
                        try {
                            BufferedInputStream(FileInputStream(gifFile)).use { input ->
                                input.read(fileBuffer, 0, fileBuffer.size)
                            }
                        } catch (ex: IOException) {
                            Logger.error("No Image data retrieved", ex)
                            return super.onContextItemSelected(item)
                        }
                        // Any failure after the read is logged, and no crop is started.
                        avatarPath = ImageUtil.createImageFilePath(this, type == "image/gif")
                        val out = FileOutputStream(File(avatarPath))
                        BufferedOutputStream(out).use { bos ->
                            bos.write(fileBuffer)
                            bos.flush()
                        }
                    } catch (e: Exception) {
                        Logger.error("No Image data retrieved", e)
                        return super.onContextItemSelected(item)
                    }
                }
                try {
                    // An IOException from starting the crop shows the not-supported toast.
                    AvatarUtils.startAvatarCrop(this, 5, Uri.fromFile(File(avatarPath)), false)
                } catch (e: IOException) {
                    UiUtils.showToastWithDuration(applicationContext, resources.getString(R.string.avatar_file_not_support), Toast.LENGTH_SHORT)
                    Logger.error(e)
                }
            }

            // Shares the local picture file; a missing local path returns false.
            R.id.slide_menu_item_options_share -> {
                Logger.warn("share picture", GroupConversationActivity::class.java)
                Alaskaki.getInstance()
                val groupPicture = Alaskaki.getUiModels().getGroupPicture(message.pictureUri, groupUri)
                if (TextUtils.isEmpty(groupPicture.picturePath)) {
                    return false
                }
                ImageViewerActivity.shareImage(this, groupPicture.picturePath)
            }

            else -> {
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Resets the voice recorder before the activity stops.
     */
    override fun onStop() {
        emoticonPanel!!.resetVoiceRecorder()
        super.onStop()
    }

    /**
     * pendingMedia fields are used as they stand: path as the compressed video, index as duration
     * in seconds, title as the original path and isVideo as whether it was recorded. A non-empty
     * path without a video track only shows a toast; an empty path does nothing.
     */
    private fun handleVideoPreview(pendingMedia: PendingMedia, caption: String?) {
        val compressedVideoPath = pendingMedia.path
        val durationSeconds = pendingMedia.index
        val originalVideoPath = pendingMedia.title
        val isRecord = pendingMedia.isVideo
        if (!TextUtils.isEmpty(compressedVideoPath) && !MediaUtils.hasVideoTrack(compressedVideoPath)) {
            Logger.error("AssetSharing compressedVideoPath = " + compressedVideoPath)
            Logger.error("AssetSharing originalVideoPath = " + originalVideoPath)
            Logger.error("AssetSharing durationSeconds = " + durationSeconds)
            Logger.error("AssetSharing isRecord = " + isRecord)
            showToast(getString(R.string.compression_invalid_video_toast))
        } else if (!TextUtils.isEmpty(compressedVideoPath)) {
            emoticonPanel!!.closeLowerPanel()
            // a recorded video is offered for saving whether or not sending worked
            try {
                val videoThumbnailPath = MediaFileUtils.createThumbnail(compressedVideoPath)
                if (TextUtils.isEmpty(videoThumbnailPath)) {
                    showToast(getString(R.string.compression_progress_done_fail))
                    return
                }
                // Thumbnail and video paths are rebuilt from the file names under MediaStorage's
                // thumbnail and sent locations for VIDEO.
                val thumbnailPath = MediaStorage.getThumbnailPath(FileUtils.getFileName(videoThumbnailPath), MediaStorage.MediaType.VIDEO)
                val path = MediaStorage.getSentPath(FileUtils.getFileName(compressedVideoPath), MediaStorage.MediaType.VIDEO)
                val video = MediaParams.ThumbnailMediaParams().setThumbnail(thumbnailPath).setPath(path).setCaption(caption).setDuration(durationSeconds).toJson()
                // The message text is the type description, and the video JSON carries thumbnail,
                // path, caption and duration; the tracker then records the duration.
                Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, StringUtils.describeMessageType(this, MessageSend.MessageType.Video)).setType(MessageSend.MessageType.Video).setVideo(video))
                Alaskaki.getEventTracker()!!.recordVideoSent(durationSeconds)
            } catch (ex: Throwable) {
                Logger.error(ex, "AssetSharing Failed sending video")
            } finally {
                if (isRecord) {
                    saveMedia(Uri.parse("file://" + originalVideoPath))
                }
            }
        }
    }

    /**
     * Sends an AssetAudio message whose JSON holds the storage-relative path and the duration.
     */
    private fun sendVoiceNote(recordedAudioFilePath: String) {
        val builder = JsonBuilder()
        val path = MediaStorage.toRelativePath(recordedAudioFilePath)
        builder.values.put("path", path)
        // The retriever is released in finally, so it is freed even when reading metadata throws.
        val retriever = MediaMetadataRetriever()
        val durationText = try {
            retriever.setDataSource(recordedAudioFilePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            retriever.release()
        }
        // The metadata duration is in milliseconds. toSeconds truncates, so a 4500 ms recording is
        // sent with duration 4; a recording without a duration is sent with duration 0.
        val durationInMillis = if (durationText == null) 0L else java.lang.Long.parseLong(durationText)
        val durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis)
        builder.values.put("duration", durationInSeconds)
        val jsonBody = builder.toJson()
        groupsModel.sendRequest(GroupService.Requests.groupMessageSend(groupConversationUri, StringUtils.describeMessageType(this, MessageSend.MessageType.AssetAudio)).setType(MessageSend.MessageType.AssetAudio).setAssetAudio(jsonBody))
    }

    /**
     * Video capture is offered only with a camera feature and the group video flag on.
     */
    private fun launchCameraForShare() {
        val allowVideo = UiUtils.hasCameraFeature(this) && assetFeatureFlags.isGroupVideoSharingEnabled()
        mediaShareHelper.launchCamera(allowVideo)
    }

    /**
     * Marks the input as protected with the protected hint and text colors.
     */
    private fun showProtectedHint() {
        messageInput!!.setHint(R.string.hint_protected_enabled_chat)
        messageInput!!.setHintTextColor(resources.getColor(R.color.protected_text_color))
        messageInput!!.setTextColor(resources.getColor(R.color.protected_text_color))
    }

    /**
     * On Android M or later, when FLAG_SECURE is not yet set, posts GroupSecureWindowRunnable to
     * the UI thread; below M nothing changes.
     */
    private fun enableSecureWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) == 0) {
            runOnUiThread(GroupSecureWindowRunnable(this))
        }
    }

    /**
     * Refreshes the writers shown, then schedules GroupTypingIndicatorTimeoutTask after 30000 ms,
     * replacing any pending one.
     */
    private fun restartTypingTimer() {
        updateTypingIndicator()
        if (!idleTimer.isPresent()) {
            idleTimer = com.google.common.base.Optional.of(Timer())
        }
        if (idleTimerTask != null) {
            idleTimerTask!!.cancel()
        }
        idleTimerTask = GroupTypingIndicatorTimeoutTask(this)
        idleTimer.get().schedule(idleTimerTask, 30000L)
    }

    /**
     * Locks to reverse portrait if that is the current orientation, else to portrait, saving the
     * previous request; a second call while locked does nothing.
     */
    private fun lockOrientation() {
        if (!orientationLocked) {
            savedOrientation = requestedOrientation
            if (UiUtils.getScreenOrientation(this) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            orientationLocked = true
        }
    }

    private fun unlockOrientation() {
        if (orientationLocked) {
            requestedOrientation = savedOrientation
            // SCREEN_ORIENTATION_UNSPECIFIED is the value used when nothing is locked.
            savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            orientationLocked = false
        }
    }

    /**
     * Copies the finished transcript to the clipboard as plain text and confirms with a toast.
     */
    private inner class ChatCopyAction : ChatTranscriptAction() {
        override fun finishText(builder: StringBuilder): Boolean {
            val data = ClipData.newPlainText("simple text", builder.toString())
            UiUtils.setClipboardData(this@GroupConversationActivity, data)
            UiUtils.showToast(this@GroupConversationActivity, this@GroupConversationActivity.getString(R.string.chat_copied))
            return true
        }
    }

    /**
     * Hands the transcript to a chooser as a message/rfc822 send; the subject is the group name
     * when isReadOnly is true, otherwise formatted from the group name and chat subject.
     */
    private inner class EmailChatAction : ChatTranscriptAction() {
        override fun finishText(builder: StringBuilder): Boolean {
            val chat = groupInfo.get()
            val group = groupsModel.getGroup(chat.groupUri)
            val intent = Intent("android.intent.action.SEND")
            intent.type = "message/rfc822"
            intent.putExtra("android.intent.extra.SUBJECT", if (isReadOnly.get()) group.name else String.format(this@GroupConversationActivity.resources.getString(R.string.group_conversation_email_chat_subject), group.name, chat.subject))
            intent.putExtra("android.intent.extra.TEXT", builder.toString())
            this@GroupConversationActivity.startActivity(Intent.createChooser(intent, this@GroupConversationActivity.resources.getString(R.string.group_conversation_slide_menu_email_chat)))
            return true
        }
    }

    /**
     * Supplies the transcript pieces to MessageTextBuilder: the source conversation, a header with
     * the group name, the messages, each sender's contact and a line per message. Any piece that
     * finds data not ready sets cancelled.
     */
    abstract inner class ChatTranscriptAction : MessageTextBuilder<Any, Any, Any>() {

        override fun appendItem(builder: StringBuilder, message: Any, sender: Any): StringBuilder {
            val groupChat = message as GroupChat
            val contact = sender as Contact
            return builder.append(String.format(this@GroupConversationActivity.getString(R.string.copy_chat_sender_message), contact.displayName, groupChat.text))
        }

        /**
         * Walks the last numMessages ids ending at lastMessageId. Example: numMessages 3 and
         * lastMessageId 10 read ids 8, 9 and 10. A missing or MAYBE message sets cancelled and
         * stops; deleted, recalled, video and asset image messages are skipped.
         */
        override fun loadItems(conversation: Any): MutableList<Any> {
            val chat = conversation as Chat
            val list = ArrayList<Any>()
            val numMessages = chat.numMessages
            val lastMessageId = java.lang.Long.parseLong(chat.lastMessageId)
            var index = 1L
            while (index <= numMessages) {
                val message = groupsModel.getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(groupConversationUri), lastMessageId - numMessages + index))
                if (message == null || message.exists == TriState.MAYBE) {
                    cancelled = true
                    break
                }
                val skipped = message.state == GroupChat.MessageState.Deleted || message.state == GroupChat.MessageState.Recalled || message.type == GroupChat.MessageType.Video || message.type == GroupChat.MessageType.AssetImage
                if (!skipped) {
                    // If cancelled is already set, the items gathered so far are returned.
                    if (cancelled) {
                        return list
                    }
                    val context: Context = this@GroupConversationActivity
                    val originalText = message.text
                    var text: String? = null
                    if (message.state == GroupChat.MessageState.Recalled) {
                        text = context.getString(R.string.conversation_message_recalled)
                    } else if (message.state == GroupChat.MessageState.Deleted) {
                        text = Alaskaki.getInstance()!!.getString(R.string.conversation_message_deleted)
                    } else {
                        // Text is chosen per type; stickers and photos become alt strings, and a
                        // Screencap system message names its sender when that contact exists.
                        when (message.type) {
                            GroupChat.MessageType.Update -> text = GroupUtils.getUpdateSnapshotText(context, message)
                            GroupChat.MessageType.Text -> text = message.text
                            GroupChat.MessageType.Sticker -> text = context.getString(R.string.conversation_groups_alt_sticker_sent)
                            GroupChat.MessageType.Photo -> text = context.getString(R.string.conversation_groups_alt_picture_sent)
                            GroupChat.MessageType.Video -> text = context.getString(R.string.conversation_groups_alt_video_sent)
                            GroupChat.MessageType.System -> if (message.systemType == GroupChat.SystemType.Screencap) {
                                val contact = Alaskaki.getUiModels().getGroupContact(message.senderUri)
                                if (contact.exists == TriState.YES) {
                                    text = context.getString(R.string.screenshot_detected, contact.displayName)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    // An empty result falls back to the stored text.
                    if (TextUtils.isEmpty(text)) {
                        text = originalText
                    }
                    // appendItem prints groupChat.text, so the resolved text is written onto the
                    // message itself.
                    message.text = text
                    list.add(message)
                }
                index++
            }
            return list
        }

        /**
         * A group not known to exist cancels instead of writing the header.
         */
        override fun appendHeader(conversation: Any, builder: StringBuilder) {
            val chat = conversation as Chat
            val group = groupsModel.getGroup(chat.groupUri)
            if (group.exists != TriState.YES) {
                cancelled = true
            } else {
                builder.append(String.format(this@GroupConversationActivity.resources.getString(R.string.group_conversation_email_chat_message_header), group.name))
                builder.append("\n\n")
            }
        }

        /**
         * A MAYBE contact cancels the run but is still returned.
         */
        override fun loadDetail(message: Any): Any {
            val groupChat = message as GroupChat
            val contact = groupsModel.getGroupContact(groupChat.senderUri)
            if (contact.exists == TriState.MAYBE) {
                cancelled = true
            }
            return contact
        }

        /**
         * Senders are keyed by their URI.
         */
        override fun keyOf(message: Any): String {
            return (message as GroupChat).senderUri
        }

        override fun loadSource(): Any {
            return groupInfo.get()
        }
    }
}
