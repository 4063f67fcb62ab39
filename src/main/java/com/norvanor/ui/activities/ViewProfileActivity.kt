/*
 * Shows a user's profile, either the signed-in user's own or another user's, and lets the owner
 * edit their personal message, display name, avatar and directory attributes. onCreate binds the
 * views and listeners, then waits on a one-shot stream for the user record to exist. Only then
 * does it build the timeline, switch to the feed list, subscribe to recent updates and attach the
 * scroll listener that pages the timeline. While the activity is resumed, two ObservableMonitors
 * redraw the header and the PIN control from the data model. updateItems is shared with
 * TimelineAdapter: local updates are inserted at its front and fetched pages are appended, and the
 * adapter's isLoading and hasMore flags gate paging.
 */
package com.norvanor.ui.activities

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.diagnostics.EventTracker.StoreViewSource as ViewSource
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.ObservableMonitor
import com.norvanor.async2.TrackedObservables
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.FeedMessage
import com.norvanor.chat.ApiClient
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.invite.InviteHelper
import com.norvanor.log.Logger
import com.norvanor.timeline.TimelineAdapter
import com.norvanor.timeline.MoreStatusMapper
import com.norvanor.timeline.TimelineRepository
import com.norvanor.timeline.model.TimelineEvent
import com.norvanor.timeline.model.TimelineResponse
import com.norvanor.ui.AvatarView
import com.norvanor.ui.EmoticonInputPanel
import com.norvanor.ui.EmoticonPanelViewLayout
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.ObservableValueAdapter
import com.norvanor.ui.PersonalStatusBar
import com.norvanor.ui.ProfilePinView
import com.norvanor.ui.dialogs.CloudDirectorySetupDialog
import com.norvanor.ui.dialogs.BottomSheetDialogs
import com.norvanor.util.ChatLauncher
import com.norvanor.util.Passphrases
import com.norvanor.util.PermissionUtils
import com.norvanor.util.PinShareHelper
import com.norvanor.util.StringUtils
import com.norvanor.util.TimeFormatter
import com.norvanor.util.TriState
import com.norvanor.util.UiUtils
import com.norvanor.util.cloud.CloudUser
import com.norvanor.util.directory.DirectoryLoader
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.UUID
import javax.inject.Inject
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Child activity started with a "user_uri" extra, or without one to show the local user, plus an
 * optional "conversation_on_stack" flag; both are also saved and restored with the instance state.
 */
class ViewProfileActivity : BaliChildActivity() {
    private lateinit var cloudDirectoryEmail: TextView
    private lateinit var attributesMessage: TextView
    private lateinit var editCloudDirectoryButton: ImageButton
    private lateinit var statusClearButton: ImageButton
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * URI of the profile shown. onCreate takes it from the "user_uri" extra or the local URI, and
     * onRestoreInstanceState overwrites it from saved state. Every model lookup in this class is
     * keyed by it.
     */
    internal lateinit var userUri: String
    /**
     * True when userUri is the local user's URI. It selects between the own-profile and
     * other-profile branches of the monitors, the directory binding, the visible buttons and the
     * options menu.
     */
    private var isSelf: Boolean = false
    /**
     * When true, the start-chat menu item finishes this activity instead of opening a new
     * conversation; start() always sets it.
     */
    private var conversationOnStack: Boolean = false
    /**
     * Set by profileUpdateMonitor to true only for the own profile with a non-empty personal
     * message. Tapping the status line enters editing only while it is true.
     */
    private var hasDirectoryInfo: Boolean = false
    /**
     * Output file returned by startImageCaptureWithFallback. It is kept across recreation through
     * the saved state so the request 101 result can be copied with it.
     */
    private var cameraFileUri: Uri? = null
    /**
     * Supplies the next-page token, the api observable and the links store that loadMoreTimeline
     * uses.
     */
    internal var updateFetcher: TimelineRepository? = null
    internal lateinit var feedsList: ListView
    internal lateinit var timelinesList: RecyclerView
    private lateinit var bbmdsModel: BbmdsModel
    private lateinit var sessionStore: RemoteConfig
    /**
     * Subscriptions from observeUpdateList and loadUserUpdates, released in onDestroy.
     */
    private var profileSubscription: io.reactivex.disposables.Disposable? = null
    private var feedSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Created in setupTimeline once the user exists, so it is null before that. Its isLoading and
     * hasMore flags decide whether scrolling may fetch another page.
     */
    internal var timelineAdapter: TimelineAdapter? = null
    /**
     * Created only when bindCloudDirectory starts another user's directory lookup;
     * directoryMonitor reads it and resets it.
     */
    private var directoryLoader: DirectoryLoader? = null
    /**
     * Injected by getActivityComponent().inject in onCreate; both PIN share buttons use it.
     */
    @Inject
    lateinit var pinShareHelper: PinShareHelper
    private var scrollView: NestedScrollView? = null
    private var toolbarTitle: InlineImageTextView? = null
    private lateinit var locationContainer: View
    private lateinit var timezoneText: InlineImageTextView
    private lateinit var avatarView: AvatarView
    private lateinit var descriptionText: TextView
    private var descriptionEditButton: LinearLayout? = null
    private lateinit var displayNameEditIcon: ImageView
    private lateinit var statusMessage: TextView
    private var statusBar: PersonalStatusBar? = null
    private lateinit var subscriptionsArea: View
    private lateinit var statusText: TextView
    private lateinit var pinText: TextView
    private var pinView: ProfilePinView? = null
    internal var emptyFeedView: View? = null
    private lateinit var cloudDirectoryView: View
    private lateinit var cloudDirectoryName: TextView
    private lateinit var cloudDirectoryInfo: TextView
    /**
     * Holds the directory setup dialog while it is shown. showCloudDirectoryDialog creates a new
     * one only while this is absent, so at most one is open.
     */
    private var activeDialog: com.google.common.base.Optional<CloudDirectorySetupDialog> = com.google.common.base.Optional.absent()
    /**
     * One-shot guard per activity instance. It is set before the org refresh request for the own
     * profile or the directory lookup for another user, so repeated monitor runs send neither
     * twice.
     */
    private var directoryRequested = false
    /**
     * Last computed visibility of the policies menu item, read by onPrepareOptionsMenu.
     * profileUpdateMonitor compares against it so the menu is invalidated only when the value
     * changes.
     */
    private var showPolicyMenu = false
    /**
     * Backing list handed to TimelineAdapter in setupTimeline. addUpdate puts local updates at
     * index 0, newest first, and fetched pages are appended at the end.
     */
    internal val updateItems: MutableList<TimelineEvent> = ArrayList()
    /**
     * Holds the first-user subscription and every page request; onDestroy disposes it first.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Directory attributes of another user, set once directoryMonitor gets a result. While this is
     * absent, the directory section stays hidden for that user.
     */
    private var directoryObject: com.google.common.base.Optional<JSONObject> = com.google.common.base.Optional.absent()

    // Waits for the directory lookup of another user to finish and shows its first result
    private val directoryMonitor = object : ConditionalMonitor() {
        // Returning true ends the watch. While getState() returns 1 it keeps waiting. Any other
        // state takes the first result, if there is one, caches its attributes and shows them. For
        // example, a finished lookup with 0 results caches nothing and simply stops the watch.
        override fun isSatisfied(): Boolean {
            var done = false
            when (directoryLoader!!.getState()) {
                1 -> {
                }
                else -> {
                    if (directoryLoader!!.getResultCount() > 0) {
                        val cloudUser = directoryLoader!!.getResults().get(0) as CloudUser
                        directoryObject = com.google.common.base.Optional.of(cloudUser.getAttributes())
                        showDirectoryInfo()
                    }
                    // The loader is reset after every non-waiting state, even with no results,
                    // before the watch ends.
                    directoryLoader!!.reset()
                    done = true
                }
            }
            return done
        }
    }

    /**
     * Runs on every scroll of the outer NestedScrollView and is attached only after the user
     * record first exists. It shows the toolbar title once the display-name edit row has scrolled
     * fully out of view, and hides it while any part of that row is visible.
     */
    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            if (scrollView != null && descriptionEditButton != null) {
                // rect first receives the scroll view's hit rectangle and is then overwritten by
                // each getLocalVisibleRect call; only the boolean results decide anything.
                val rect = Rect()
                scrollView!!.getHitRect(rect)
                if (descriptionEditButton!!.getLocalVisibleRect(rect)) {
                    toolbarTitle!!.setVisibility(View.GONE)
                } else {
                    toolbarTitle!!.setVisibility(View.VISIBLE)
                }
                if (timelinesList.getAdapter() != null) {
                    var itemCount = timelinesList.getAdapter()!!.getItemCount()
                    // A page is requested only when the list has items, no request is in flight
                    // and the adapter still reports more. loadMoreTimeline sets isLoading, so
                    // further scrolls do not start a second request. With 20 items, the child at
                    // index 19 is the one tested.
                    if (itemCount > 0 && !timelineAdapter!!.isLoading && timelineAdapter!!.hasMore) {
                        val view = timelinesList
                        itemCount--
                        // The last timeline item became visible, so load the next page
                        if (view.getChildAt(itemCount).getLocalVisibleRect(rect)) {
                            loadMoreTimeline()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the scroll view and the feed list in onCreate.
     */
    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // The start of any touch closes the lower panel and
            // keyboard and leaves status editing. Returning false lets the scroll view and list
            // still handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                statusBar!!.dismissLowerPanel()
                UiUtils.hideSoftKeyboardAndClearFocus(this@ViewProfileActivity, true)
                setStatusEditing(false)
            }
            return false
        }
    }

    /**
     * Redraws the header from the model's user record. It is started in onResume and stopped in
     * onPause, so it only updates the screen while the activity is resumed.
     */
    internal var profileUpdateMonitor: ObservableMonitor = object : ObservableMonitor(0.toByte()) {
        override fun evaluate() {
            val user = bbmdsModel.getUser(userUri)
            // Nothing is drawn until the record exists. TriState.NO logs "Missing", and any other
            // non-YES value logs "Waiting".
            if (user.exists != TriState.YES) {
                Logger.warn(StringBuilder("ViewProfileActivity.mProfileUpdateMonitor")
                        .append(if (user.exists == TriState.NO) " Missing" else " Waiting")
                        .append(" User information for ").append(userUri).toString())
            } else {
                hasDirectoryInfo = isSelf && !user.personalMessage.isEmpty()
                val editable: Boolean
                // With the cloud directory on, the name is not editable on the own profile in a
                // read-only org, or for another user who is protected. For example, isSelf=true
                // with a read-only org gives editable=false. With the directory off, the name is
                // always editable and the directory section is hidden.
                if (bbmdsModel.isCloudDirectoryEnabled()) {
                    bindCloudDirectory(user)
                    bindOwnDirectoryInfo(user.org)
                    editable = !(isSelf && Passphrases.isReadOnly(user.org)
                            || !isSelf && Passphrases.isProtected(user))
                } else {
                    cloudDirectoryView.setVisibility(View.GONE)
                    editable = true
                }
                // Updating the flag only through this comparison avoids invalidating the menu on
                // every monitor run; invalidateOptionsMenu makes onPrepareOptionsMenu apply the
                // new value.
                val policiesVisible = isSelf && bbmdsModel.isPolicyPreferred()
                if (showPolicyMenu != policiesVisible) {
                    showPolicyMenu = policiesVisible
                    invalidateOptionsMenu()
                }
                // The edit row stays in the layout either way; only its click handling and the
                // edit icon change.
                if (editable) {
                    descriptionEditButton!!.setClickable(true)
                    displayNameEditIcon.setVisibility(View.VISIBLE)
                } else {
                    descriptionEditButton!!.setClickable(false)
                    displayNameEditIcon.setVisibility(View.GONE)
                }
                if (toolbarTitle != null) {
                    toolbarTitle!!.setText(ConversationText.rawName(user))
                }
                if (user.showLocationTimezone) {
                    locationContainer.setVisibility(View.VISIBLE)
                    val view = timezoneText
                    // An ID that TimeZone does not recognise yields GMT, so an unknown timezone
                    // shows GMT time instead of failing.
                    val timeZone = TimeZone.getTimeZone(user.timezone)
                    val calendar: Calendar = GregorianCalendar(timeZone)
                    // The time is 24-hour
                    // with only the minutes zero-padded. For example, 9 h 5 min shows "9:05" and
                    // 14 h 30 min shows "14:30".
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    val minutes: String
                    if (calendar.get(Calendar.MINUTE) < 10) {
                        minutes = "0" + calendar.get(Calendar.MINUTE)
                    } else {
                        minutes = calendar.get(Calendar.MINUTE).toString()
                    }
                    // The daylight-saving name only while daylight time is in effect.
                    val displayName = timeZone.getDisplayName(timeZone.inDaylightTime(calendar.time), TimeZone.SHORT)
                    // Without a location the line is the time plus the zone, e.g. "14:30 CET".
                    // With the location "Oslo" it becomes "*Oslo*14:30 CET", with the location
                    // wrapped in asterisks.
                    view.setText(if (user.location.isEmpty()) "$hour:$minutes $displayName"
                    else "*" + user.location + "*" + hour + ":" + minutes + " " + displayName)
                } else {
                    locationContainer.setVisibility(View.GONE)
                }
                descriptionText.setText(ConversationText.rawName(user))
                statusMessage.setText(ConversationText.getContactStatusText(this@ViewProfileActivity, user))
                // Only the raw values "Busy", "Available" and the empty string are replaced with
                // localized text; any other value is shown unchanged.
                var status = user.currentStatus
                if (status == "Busy") {
                    status = getString(R.string.main_status_busy)
                } else if (status == "Available") {
                    status = getString(R.string.main_status_available)
                } else if (status.isEmpty()) {
                    status = getString(R.string.main_status_unknown)
                }
                statusText.setText(status)
                // The PIN line shows the first alias value upper-cased, e.g. "ab12cd" displays as
                // "AB12CD". The copy button copies this text.
                pinText.setText(ConversationText.firstAliasValue(user).toUpperCase())
                avatarView.setContent(user)
                @Suppress("UNCHECKED_CAST")
                val list = Alaskaki.getDataModel().getMessagesFor(userUri).get() as List<FeedMessage>?
                if (emptyFeedView != null && list != null && feedsList.getVisibility() == View.VISIBLE) {
                    // The empty-feed view is toggled here only when the message list is loaded and
                    // the feed list is the visible one; otherwise showFeedList and
                    // observeUpdateList set it.
                    emptyFeedView!!.setVisibility(if (list.size > 0) View.GONE else View.VISIBLE)
                }
            }
        }
    }

    /**
     * Sets the PIN control's state. It is started and stopped together with profileUpdateMonitor
     * in onResume and onPause.
     */
    private val pinStateMonitor = object : ObservableMonitor(0.toByte()) {
        override fun evaluate() {
            // On the own profile, the control is disabled when protection is allowed. Otherwise a
            // RESTORING entitlement shows the restoring state, and a missing entitlement without
            // the free custom PIN shows not subscribed. A subscribed user sees their vanity PIN,
            // or the not-created state when it is null or empty.
            if (isSelf && pinView != null) {
                if (!Alaskaki.getDataModel().isProtectionAllowed()) {
                    val entitlement = Alaskaki.getDataModel().getVanityPinEntitlement()
                    if (entitlement == BbmdsModel.VanityPinState.RESTORING) {
                        pinView!!.setState(ProfilePinView.PinState.OWN_CUSTOM_PIN_RESTORING)
                    } else if (!UiUtils.isFreeCustomPinEnabled() && entitlement != BbmdsModel.VanityPinState.ENTITLED) {
                        pinView!!.setState(ProfilePinView.PinState.OWN_CUSTOM_PIN_NOT_SUBSCRIBED)
                    } else {
                        val customPin = Alaskaki.getDataModel().getSelfUser().vanityPin
                        if (customPin != null && !customPin.isEmpty()) {
                            pinView!!.setState(ProfilePinView.PinState.OWN_CUSTOM_PIN_SUBSCRIBED_CREATED)
                            pinView!!.setPin(customPin)
                        } else {
                            pinView!!.setState(ProfilePinView.PinState.OWN_CUSTOM_PIN_SUBSCRIBED_NOT_CREATED)
                        }
                    }
                } else {
                    val entitlement = BbmdsModel.EntitlementState.NOT_ENTITLED
                    pinView!!.setState(ProfilePinView.PinState.DISABLE)
                }
            } else if (!isSelf) {
                pinView!!.setState(ProfilePinView.PinState.DISABLE)
                val user = Alaskaki.getDataModel().getUser(userUri)
                if (user.exists == TriState.YES) {
                    subscriptionsArea.setVisibility(if (user.hasFlag(UserProfile.Capability.SubscriberBadge)
                            && !Alaskaki.getDataModel().isProtectionAllowed()) View.VISIBLE else View.GONE)
                    val customPin = user.vanityPin
                    if (!TextUtils.isEmpty(customPin)) {
                        pinView!!.setState(ProfilePinView.PinState.FRIEND_CUSTOM_PIN_NO_ADD)
                        pinView!!.setPin(customPin)
                    }
                }
            }
        }
    }

    /**
     * Binds every view and listener, then defers timeline setup until the user record first
     * exists. bbmdsModel is set before userUri is resolved because the local URI comes from it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)
        getActivityComponent().inject(this)
        sessionStore = Alaskaki.getInstance()!!.appComponent.config
        updateFetcher = Alaskaki.getInstance()!!.appComponent.timelineRepository
        // The data model is taken from appComponent.crashReporter; the first-user stream at the
        // end of onCreate reads the same component property.
        bbmdsModel = Alaskaki.getInstance()!!.appComponent.crashReporter
        // The emoticon panel layout may be missing from the layout, hence the nullable cast and
        // the check before it is linked to the status bar.
        val emoticonInputPanelLayout = findViewById(R.id.view_profile_emoticon_input_panel_layout) as EmoticonPanelViewLayout?
        scrollView = findViewById(R.id.view_profile_root) as NestedScrollView
        feedsList = findViewById(R.id.feeds_list) as ListView
        timelinesList = findViewById(R.id.timelines_list) as RecyclerView
        val toolbar = findViewById(R.id.main_toolbar) as Toolbar
        emptyFeedView = findViewById(R.id.empty_feedlist_textView)
        if (UiUtils.isAtMostJellyBean()) {
            findViewById<View>(R.id.profile_header).setBackgroundColor(ContextCompat.getColor(this, R.color.jely_bean_primary_color))
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.jely_bean_primary_color))
        }
        statusBar = findViewById(R.id.whatsonyourmind_layout) as PersonalStatusBar
        if (emoticonInputPanelLayout != null) {
            emoticonInputPanelLayout.setEmoticonInputPanel(statusBar)
        }
        setupToolbarWithTitle(toolbar, "")
        // The toolbar title is built in code with width -1 (MATCH_PARENT), white text in the
        // fontSizeMedium dimension and a single line. It is then added to the toolbar, whose own
        // title is set empty.
        toolbarTitle = InlineImageTextView(this)
        // The title starts hidden
        // until scrollListener shows it.
        val params = Toolbar.LayoutParams(-1)
        params.gravity = Gravity.CENTER_VERTICAL
        toolbarTitle!!.setLayoutParams(params)
        toolbarTitle!!.setTextColor(getResources().getColor(R.color.white))
        // COMPLEX_UNIT_PX matches getDimension returning pixels.
        toolbarTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontSizeMedium))
        toolbarTitle!!.setSingleLine()
        toolbarTitle!!.setVisibility(View.GONE)
        toolbar.addView(toolbarTitle)
        // Without a "user_uri" extra, the local user is shown. With one, isSelf is true only when
        // the extra equals the local URI, so opening one's own URI still gives the own-profile
        // view.
        if (getIntent().hasExtra("user_uri")) {
            userUri = getIntent().getStringExtra("user_uri")
            isSelf = userUri == bbmdsModel.getLocalUri()
        } else {
            userUri = bbmdsModel.getLocalUri()
            isSelf = true
        }
        conversationOnStack = getIntent().getBooleanExtra("conversation_on_stack", false)
        // Feed list adapter over the model's messages for userUri, keyed by message id. Each row
        // is built as HTML text. Names and texts are HTML-encoded before they are inserted into
        // the string resources, so their characters are not read as markup by setHtmlText.
        val dataAdapter = object : ObservableValueAdapter<FeedMessage, Any>(Alaskaki.getDataModel().getMessagesFor(userUri)) {
            override fun getKey(feed: FeedMessage): Any {
                return feed.id
            }

            override fun bindView(view: View?, data: FeedMessage) {
                if (view != null) {
                    val holder = view.getTag() as UpdateHolder
                    val user = Alaskaki.getDataModel().getUser(data.userUri)
                    // Timestamps are in milliseconds and are divided down to seconds for the
                    // formatter; e.g. 1500000000000 becomes 1500000000.
                    holder.date.setText(TimeFormatter.formatTimestamp(this@ViewProfileActivity, data.timestamp / 1000L))
                    var content: String? = null
                    val displayName = TextUtils.htmlEncode(ConversationText.rawName(user))
                    val newData = TextUtils.htmlEncode(data.text)
                    if (data.contentType == FeedMessage.ContentType.PersonalMessage) {
                        content = getString(R.string.update_list_personalmessage, displayName, newData)
                    } else if (data.contentType == FeedMessage.ContentType.Avatar) {
                        content = getString(R.string.update_list_avatar, displayName)
                    } else if (data.contentType == FeedMessage.ContentType.SharedPhoto) {
                        content = getString(R.string.update_list_shared_photo, displayName)
                    } else if (data.contentType == FeedMessage.ContentType.NewContact) {
                        content = getString(R.string.update_list_newcontact, displayName)
                    } else if (data.contentType == FeedMessage.ContentType.DisplayName) {
                        // For a display-name change, the first argument is the message's
                        // description rather than the sender's name. Content types not listed here
                        // leave content null.
                        content = getString(R.string.update_list_displayname, TextUtils.htmlEncode(data.description), newData)
                    } else if (data.contentType == FeedMessage.ContentType.NowPlayingMessage) {
                        content = getString(R.string.update_list_nowplayingmessage, displayName, newData)
                    } else if (data.contentType == FeedMessage.ContentType.Protected) {
                        content = newData
                    }
                    (holder.message as InlineImageTextView).setHtmlText(content)
                }
            }

            // Rows are inflated from the application instance and get an UpdateHolder as tag.
            // bindView casts the tag back, so every row view it binds must come from here.
            override fun createView(position: Int, view: View?, parent: ViewGroup): View {
                return LayoutInflater.from(Alaskaki.getInstance())
                        .inflate(R.layout.list_item_profile_updates, parent, false).apply {
                    UpdateHolder().apply {
                        message = findViewById(R.id.profile_update_message) as TextView
                        date = findViewById(R.id.profile_update_date) as TextView
                        setTag(this)
                    }
                }
            }

            inner class UpdateHolder {
                internal lateinit var message: TextView
                internal lateinit var date: TextView
            }
        }
        scrollView!!.setOnTouchListener(touchListener)
        avatarView = findViewById(R.id.profile_avatar) as AvatarView
        descriptionText = findViewById(R.id.profile_display_description) as TextView
        descriptionEditButton = findViewById(R.id.profile_description_edit_button) as LinearLayout
        displayNameEditIcon = findViewById(R.id.profile_display_name_edit_icon) as ImageView
        statusMessage = findViewById(R.id.profile_status_message) as TextView
        statusClearButton = findViewById(R.id.profile_status_message_clear_button) as ImageButton
        subscriptionsArea = findViewById(R.id.viewallsubscriptions_area)
        val copyPinButton = findViewById(R.id.copy_pin_button) as ImageButton
        val pinShareButton = findViewById(R.id.share_pin_button) as ImageButton
        val editStatusButton = findViewById(R.id.edit_status_button) as ImageButton
        pinText = findViewById(R.id.pin_text) as TextView
        statusText = findViewById(R.id.status_text) as TextView
        pinView = findViewById(R.id.custom_pin_crtl) as ProfilePinView
        locationContainer = findViewById(R.id.location_container)
        timezoneText = findViewById(R.id.location_timezone) as InlineImageTextView
        // Sharing the PIN, editing the status and the status bar are offered only on the own
        // profile.
        pinShareButton.setVisibility(if (isSelf) View.VISIBLE else View.GONE)
        editStatusButton.setVisibility(if (isSelf) View.VISIBLE else View.GONE)
        statusBar!!.setVisibility(if (isSelf) View.VISIBLE else View.GONE)
        // Clearing sends an empty personal message, leaves editing mode and closes the lower
        // panel.
        statusClearButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bbmdsModel.setPersonalMessage("")
                setStatusEditing(false)
                statusBar!!.dismissLowerPanel()
            }
        })
        // The PIN control's share button passes true to sharePin, while the separate share button
        // below passes false.
        pinView!!.setShareButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pinShareHelper.sharePin(this@ViewProfileActivity, true)
            }
        })
        // Stays disabled until pinStateMonitor runs in onResume.
        pinView!!.setState(ProfilePinView.PinState.DISABLE)
        val lowerPaneRoot = findViewById(R.id.feed_lower_pane) as FrameLayout
        statusBar!!.setCustomLowerPane(lowerPaneRoot)
        statusBar!!.setOnActionClickedListener(object : PersonalStatusBar.ActionClickListener {
            override fun onSendClicked() {
                updatePersonalMessage()
            }

            // Both picture sources return through onActivityResult. The gallery launch is given
            // codes 101 and 102. The camera uses 101 and stores the capture file URI that that
            // result needs.
            override fun onImageClicked() {
                val activity: Activity = this@ViewProfileActivity
                if (!activity.isFinishing()) {
                    UiUtils.showPictureSourceMenu(activity, object : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {
                        override fun onAction() {
                            UiUtils.launchGallery(activity, 101, 102)
                        }
                    }, object : BottomSheetDialogs.BottomSheetItem.OnItemActionListener {
                        override fun onAction() {
                            cameraFileUri = UiUtils.startImageCaptureWithFallback(activity, 101)
                        }
                    })
                }
            }
        })
        val messageInput = statusBar!!.getMessageInput()
        // When the status bar has no input field, no send-on-keyboard handler is installed.
        if (messageInput != null) {
            // The keyboard's send action posts the message the same way the status bar's send
            // button does.
            messageInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    val handled: Boolean
                    // Other actions return false and are left to
                    // the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        updatePersonalMessage()
                        handled = true
                    } else {
                        handled = false
                    }
                    return handled
                }
            })
        }
        copyPinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mPinCopyButton Clicked", ViewProfileActivity::class.java)
                val data = ClipData.newPlainText("simple text", pinText.getText())
                UiUtils.setClipboardData(this@ViewProfileActivity, data)
                UiUtils.showToastWithDuration(this@ViewProfileActivity, getString(R.string.pin_copied), -1)
            }
        })
        pinShareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mPinShareButton Clicked", ViewProfileActivity::class.java)
                pinShareHelper.sharePin(this@ViewProfileActivity, false)
            }
        })
        editStatusButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mStatusEditButton Clicked", ViewProfileActivity::class.java)
                val intent = Intent(this@ViewProfileActivity, UpdateStatusActivity::class.java)
                startActivity(intent)
            }
        })
        descriptionEditButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mEditDisplayNameArea Clicked", ViewProfileActivity::class.java)
                val editProfileNameIntent = Intent(this@ViewProfileActivity, EditProfileNameActivity::class.java)
                editProfileNameIntent.putExtra("user_uri", userUri)
                startActivity(editProfileNameIntent)
            }
        })
        avatarView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mAvatarView Clicked", ViewProfileActivity::class.java)
                if (isSelf) {
                    startActivity(Intent(this@ViewProfileActivity, AvatarViewerActivity::class.java))
                } else {
                    // Another user's avatar opens only once their record exists. The condition
                    // returns false to keep watching while the record is missing, and true once it
                    // exists. It opens the image viewer only for a non-empty avatar hash, so an
                    // empty hash ends the watch without opening anything.
                    ConditionalMonitor.startWatching(object : Condition {
                        override fun test(): Boolean {
                            var done = true
                            val user = bbmdsModel.getUser(userUri)
                            if (user.exists != TriState.YES) {
                                done = false
                            } else if (!user.avatarHash.isEmpty()) {
                                val intent = Intent(this@ViewProfileActivity, ImageViewerActivity::class.java)
                                intent.putExtra("extra_is_avatar", true)
                                intent.putExtra("extra_avatar_user_uri", user.uri)
                                Logger.info("avatar clicked", ViewProfileActivity::class.java)
                                startActivity(intent)
                            }
                            return done
                        }
                    })
                }
            }
        })
        subscriptionsArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val storeHomeIntent = Intent(Alaskaki.getInstance()!!.getApplicationContext(), StoreHomeActivity::class.java)
                // The store receives the entry point as the ordinal of ViewSource.ViewProfile and
                // opens the "bbm_subscriptions" collection.
                storeHomeIntent.putExtra("storeInvokeSource", ViewSource.ViewProfile.ordinal)
                storeHomeIntent.putExtra("collection_id", "bbm_subscriptions")
                startActivity(storeHomeIntent)
            }
        })
        val statusClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the status enters editing only when hasDirectoryInfo is true; otherwise
                // setStatusEditing(false) just resets the field.
                setStatusEditing(hasDirectoryInfo)
            }
        }
        statusMessage.setOnClickListener(statusClickListener)
        cloudDirectoryView = findViewById(R.id.cloud_directory)
        cloudDirectoryName = findViewById(R.id.cloud_directory_name) as TextView
        cloudDirectoryInfo = findViewById(R.id.cloud_directory_user_info) as TextView
        cloudDirectoryEmail = findViewById(R.id.cloud_directory_user_email) as TextView
        attributesMessage = findViewById(R.id.cloud_directory_attributes_message) as TextView
        editCloudDirectoryButton = findViewById(R.id.edit_cloud_directory_attributes) as ImageButton
        editCloudDirectoryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.info("mEditCloudDirButton Clicked", ViewProfileActivity::class.java)
                val user = Alaskaki.getDataModel().getUser(userUri)
                // The dialog opens only for a loaded user whose org is not read-only;
                // bindCloudDirectory also hides this button for read-only orgs.
                if (user.exists == TriState.YES && !Passphrases.isReadOnly(user.org)) {
                    showCloudDirectoryDialog()
                }
            }
        })
        // The feed list shares the touch handler, so touching it also closes the input panel and
        // ends editing; it is kept unfocusable.
        feedsList.setOnTouchListener(touchListener)
        feedsList.setFocusable(false)
        feedsList.setAdapter(dataAdapter)
        // Runs once, on the first user record that exists. The order matters: setupTimeline
        // creates timelineAdapter, which observeUpdateList's handler and scrollListener
        // dereference, so the scroll listener is attached last. Errors from this stream are
        // ignored.
        val subscription = TrackedObservables.fromTracked {
            Alaskaki.getInstance()!!.appComponent.crashReporter.getUser(userUri)
        }.filter { user -> user.exists == TriState.YES }.take(1L).subscribe({ user ->
            setupTimeline(user)
            setupSwipeRefresh()
            loadUserUpdates(userUri)
            observeUpdateList()
            scrollView!!.getViewTreeObserver().addOnScrollChangedListener(scrollListener)
        }, { })
        disposables.add(subscription)
    }

    /**
     * Sends the typed text only when it is not blank and differs from the current personal
     * message; typing "Hi" while the message is already "Hi" sends nothing. In every case the
     * input is cleared, the panel and keyboard are closed and editing ends.
     */
    private fun updatePersonalMessage() {
        val messageInput: EditText = statusBar!!.getMessageInput()
        UUID.randomUUID()
        val message = messageInput.getText().toString()
        if (!StringUtils.isBlank(message) && message != bbmdsModel.getSelfUser().personalMessage) {
            bbmdsModel.setPersonalMessage(message)
        }
        messageInput.getText().clear()
        statusBar!!.dismissLowerPanel()
        UiUtils.hideSoftKeyboardAndClearFocus(this, true)
        setStatusEditing(false)
    }

    /**
     * Pull to refresh is turned off; the layout is looked up only so it can be disabled.
     */
    private fun setupSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.profile_swipe_refresh_layout) as SwipeRefreshLayout
        swipeRefreshLayout.setEnabled(false)
    }

    /**
     * Watches the model's recent updates and drops the first emitted list. For each later list it
     * handles only the last element. An update by this profile's user becomes a timeline event
     * according to its content type, and other types are ignored. Afterwards the empty view is
     * hidden if the timeline has items.
     */
    private fun observeUpdateList() {
        profileSubscription = TrackedObservables.fromList(bbmdsModel.observeRecentUpdate()).skip(1L)
                .subscribe({ updates ->
                    val list = updates as List<*>
                    val feed = list.get(list.size - 1) as FeedMessage
                    if (feed.userUri == userUri) {
                        when (feed.contentType) {
                            FeedMessage.ContentType.PersonalMessage -> addPersonalMessageUpdate(feed)
                            FeedMessage.ContentType.Avatar -> addAvatarUpdate()
                            FeedMessage.ContentType.SharedPhoto -> addSharedPhotoUpdate(feed)
                            FeedMessage.ContentType.DisplayName -> addDisplayNameUpdate(feed)
                            else -> {
                            }
                        }
                    }
                    if (timelineAdapter!!.getItemCount() > 0) {
                        emptyFeedView!!.setVisibility(View.GONE)
                    }
                }, { error ->
                    Log.e("ViewProfileActivity", "Error when observing update list : " + error.message)
                })
    }

    /**
     * The event is stamped with the current time rather than the feed's own time and is placed at
     * the top through addUpdate.
     */
    private fun addAvatarUpdate() {
        val event: TimelineEvent = TimelineEvent.Avatar("")
        event.type = "Avatar"
        event.timestamp = System.currentTimeMillis()
        addUpdate(event)
    }

    /**
     * Makes the feed list visible and hides the timeline list. The empty view follows the feed
     * adapter's count, so 0 rows shows it.
     */
    private fun showFeedList() {
        feedsList.setVisibility(View.VISIBLE)
        timelinesList.setVisibility(View.GONE)
        if (feedsList.getAdapter().getCount() > 0) {
            emptyFeedView!!.setVisibility(View.GONE)
        } else {
            emptyFeedView!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Same pattern as addAvatarUpdate, carrying the feed text as the new personal message.
     */
    private fun addPersonalMessageUpdate(feed: FeedMessage) {
        val event: TimelineEvent = TimelineEvent.PersonalMessage(feed.text)
        event.type = "PersonalMessage"
        event.timestamp = System.currentTimeMillis()
        addUpdate(event)
    }

    /**
     * On the own profile, a read-only org triggers a single RefreshOrgInfo request, and the edit
     * button shows only when the org is writable. An incomplete profile opens the setup dialog,
     * which showCloudDirectoryDialog keeps to one instance. For another user, a true
     * Passphrases.isCurrentUser starts one directory lookup that directoryMonitor waits on. The
     * section then shows the cached attributes or stays hidden.
     */
    private fun bindCloudDirectory(user: UserProfile) {
        if (isSelf) {
            val readOnly = Passphrases.isReadOnly(user.org)
            if (readOnly && !directoryRequested) {
                directoryRequested = true
                bbmdsModel.sendRequest(ApiClient.Requests.RefreshOrgInfo())
            }
            editCloudDirectoryButton.setVisibility(if (!readOnly) View.VISIBLE else View.GONE)
            cloudDirectoryView.setVisibility(View.VISIBLE)
            if (Passphrases.isProfileIncomplete(user)) {
                showCloudDirectoryDialog()
            }
        } else {
            editCloudDirectoryButton.setVisibility(View.GONE)
            if (!directoryRequested && Passphrases.isCurrentUser(user)) {
                directoryRequested = true
                directoryLoader = DirectoryLoader()
                directoryLoader!!.load(user)
                directoryMonitor.start()
            }
            if (directoryObject.isPresent()) {
                showDirectoryInfo()
            } else {
                cloudDirectoryView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Does nothing for an empty URI. Otherwise, on the first existing user record, it shows the
     * feed list on the main thread; a stream error is only logged.
     */
    private fun loadUserUpdates(userUri: String) {
        if (!TextUtils.isEmpty(userUri)) {
            feedSubscription = TrackedObservables.fromTracked {
                Alaskaki.getInstance()!!.appComponent.crashReporter.getUser(userUri)
            }.filter { user -> user.exists == TriState.YES }.take(1L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ showFeedList() }, { Logger.error("ViewProfileActivity user not found") })
        }
    }

    /**
     * Fills the directory section for the own profile from the org JSON. A blank user info hides
     * that line and shows the fields hint instead of the attributes hint.
     */
    private fun bindOwnDirectoryInfo(json: JSONObject) {
        if (isSelf) {
            val name = Passphrases.getFullName(json)
            cloudDirectoryName.setText(name.trim())
            val info = Passphrases.getUserInfo(json)
            if (StringUtils.isBlank(info)) {
                cloudDirectoryInfo.setVisibility(View.GONE)
                attributesMessage.setText(R.string.cloud_directory_fields_info)
            } else {
                cloudDirectoryInfo.setText(info)
                cloudDirectoryInfo.setVisibility(View.VISIBLE)
                attributesMessage.setText(R.string.cloud_directory_attributes_info)
            }
            attributesMessage.setVisibility(View.VISIBLE)
        }
    }

    private fun addSharedPhotoUpdate(feed: FeedMessage) {
        // Only a pending shared photo with a non-empty path is added to the timeline.
        if (!feed.path.isEmpty() && feed.status == FeedMessage.RecentUpdateStatus.Pending) {
            val event: TimelineEvent = TimelineEvent.SharePhoto(feed.path, feed.description)
            event.type = "SharePhoto"
            event.timestamp = System.currentTimeMillis()
            addUpdate(event)
        }
    }

    /**
     * The adapter is built over updateItems and the user. Nested scrolling is off, so paging
     * relies on scrollListener on the outer scroll view rather than on the list's own scroll
     * events.
     */
    private fun setupTimeline(user: UserProfile) {
        val manager = LinearLayoutManager(this)
        timelinesList.setLayoutManager(manager)
        timelineAdapter = TimelineAdapter(updateItems, user, this)
        timelinesList.setAdapter(timelineAdapter)
        timelinesList.setNestedScrollingEnabled(false)
    }

    /**
     * Display-name events carry the feed text and description, stamped with the current time.
     */
    private fun addDisplayNameUpdate(feed: FeedMessage) {
        val event: TimelineEvent = TimelineEvent.DisplayName(feed.text, feed.description)
        event.type = "DisplayName"
        event.timestamp = System.currentTimeMillis()
        addUpdate(event)
    }

    /**
     * Fetches the next page only when a next-page token exists. isLoading is set before the
     * request so scrollListener starts no other request while it runs. The api call runs on the io
     * scheduler, is flat-mapped through MoreStatusMapper with the token, and is handled on the
     * main thread.
     */
    private fun loadMoreTimeline() {
        if (!updateFetcher!!.getNextPageToken().isEmpty()) {
            timelineAdapter!!.isLoading = true
            val repository = updateFetcher!!
            val url = updateFetcher!!.getNextPageToken()
            repository.refreshFqdn()
            val request = repository.api.subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(MoreStatusMapper(url!!))
            disposables.add(request.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(io.reactivex.functions.Consumer<Any?> { result ->
                val response = result as TimelineResponse
                // A page appends its statuses, resets the adapter's lastTimestamp and redraws the
                // list. It then stores the response links back in updateFetcher.items and clears
                // isLoading.
                updateItems.addAll(response.status!!)
                (timelinesList.getAdapter() as TimelineAdapter).lastTimestamp = 0L
                timelinesList.getAdapter()!!.notifyDataSetChanged()
                updateFetcher!!.items = response.links
                timelineAdapter!!.hasMore = true
                timelineAdapter!!.isLoading = false
            }, io.reactivex.functions.Consumer<Throwable> { error ->
                Log.e("status response", error.message)
                // Any failure clears isLoading so a later scroll can try again; only an HTTP 404
                // sets hasMore to false, which stops further paging.
                timelineAdapter!!.isLoading = false
                if (error is HttpException && error.code() == 404) {
                    timelineAdapter!!.hasMore = false
                    timelineAdapter!!.notifyDataSetChanged()
                }
            }))
        }
    }

    /**
     * Puts the event first. When the timeline already exists, it resets lastTimestamp and redraws;
     * before setupTimeline runs, the event is only stored in updateItems.
     */
    private fun addUpdate(event: TimelineEvent) {
        updateItems.add(0, event)
        if (timelineAdapter != null) {
            timelineAdapter!!.lastTimestamp = 0L
            timelineAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * When editing starts, the clear button shows, the status gets the underline background, and
     * the input is filled with the saved message and focused with the keyboard panel. Left, right
     * and bottom padding are read before the background is set and reapplied with a top padding of
     * 0.
     */
    private fun setStatusEditing(editing: Boolean) {
        if (editing) {
            statusClearButton.setVisibility(View.VISIBLE)
            val paddingRight = statusMessage.getPaddingRight()
            val paddingLeft = statusMessage.getPaddingLeft()
            val paddingBottom = statusMessage.getPaddingBottom()
            statusMessage.setBackgroundResource(R.drawable.profile_personal_status_underline)
            statusMessage.setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            val personalMessage = bbmdsModel.getSelfUser().personalMessage
            val messageInput = statusBar!!.getMessageInput()
            if (messageInput != null) {
                messageInput.setText(if (TextUtils.isEmpty(personalMessage)) "" else personalMessage)
                // Placing the selection at the text length puts the cursor after the prefilled
                // message.
                messageInput.setSelection(messageInput.getText()!!.length)
                messageInput.requestFocus()
                statusBar!!.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard)
            }
        } else {
            // Leaving edit mode empties the input only if it still holds the saved message, so
            // text the user typed but did not send stays.
            val personalMessage = bbmdsModel.getSelfUser().personalMessage
            // INVISIBLE, so the clear button keeps its space in the layout.
            statusClearButton.setVisibility(View.INVISIBLE)
            statusMessage.setBackgroundResource(0)
            val messageInput = statusBar!!.getMessageInput()
            if (TextUtils.equals(personalMessage, messageInput.getText())) {
                messageInput.setText("")
            }
            messageInput.clearFocus()
        }
    }

    /**
     * Disposes the shared subscriptions and removes the scroll listener before super.onDestroy; an
     * attached setup dialog is dismissed afterwards.
     */
    override fun onDestroy() {
        disposables.dispose()
        scrollView!!.getViewTreeObserver().removeOnScrollChangedListener(scrollListener)
        if (feedSubscription != null && profileSubscription != null) {
            profileSubscription!!.dispose()
            feedSubscription!!.dispose()
        }
        super.onDestroy()
        // Dismissal is attempted only while the dialog is still added, and the holder is cleared
        // afterwards.
        if (activeDialog.isPresent() && activeDialog.get().isAdded()) {
            activeDialog.get().dismiss()
            activeDialog = com.google.common.base.Optional.absent()
        }
    }

    /**
     * Only for another user. directoryObject must be present, since Guava's Optional.get throws on
     * an absent value; both callers set or check it first. A blank info or email hides that line,
     * and the own-profile attributes hint is hidden.
     */
    private fun showDirectoryInfo() {
        if (!isSelf) {
            val json = directoryObject.get()
            val name = Passphrases.getFullName(json)
            cloudDirectoryName.setText(name.trim())
            val info = Passphrases.getUserInfo(json)
            if (StringUtils.isBlank(info)) {
                cloudDirectoryInfo.setVisibility(View.GONE)
            } else {
                cloudDirectoryInfo.setText(info)
                cloudDirectoryInfo.setVisibility(View.VISIBLE)
            }
            val email = Passphrases.getEmail(json)
            if (StringUtils.isBlank(email)) {
                cloudDirectoryEmail.setVisibility(View.GONE)
            } else {
                cloudDirectoryEmail.setText(email)
                cloudDirectoryEmail.setVisibility(View.VISIBLE)
            }
            attributesMessage.setVisibility(View.GONE)
            cloudDirectoryView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Creates and shows a dialog only when none is held. Its completion listener dismisses it and
     * clears activeDialog so a later call can open a new one. Showing is skipped while the
     * activity is finishing.
     */
    private fun showCloudDirectoryDialog() {
        if (!activeDialog.isPresent()) {
            val dialog = CloudDirectorySetupDialog.newInstance()
            dialog.listener = object : CloudDirectorySetupDialog.OnSetupCompleteListener {
                override fun onSetupComplete() {
                    if (activeDialog.isPresent()) {
                        (activeDialog.get() as CloudDirectorySetupDialog).dismiss()
                        activeDialog = com.google.common.base.Optional.absent()
                    }
                }
            }
            activeDialog = com.google.common.base.Optional.of(dialog)
            if (activeDialog.isPresent() && !isFinishing()) {
                activeDialog.get().showIn(this)
            }
        }
    }

    /**
     * Saves the same keys the intent uses, plus "user_is_self" and the capture URI, so a recreated
     * activity keeps the profile and the pending camera file.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("user_uri", userUri)
        outState.putBoolean("user_is_self", isSelf)
        outState.putBoolean("conversation_on_stack", conversationOnStack)
        outState.putParcelable("cameraFileUri", cameraFileUri)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onCreate and replaces the values onCreate derived from the intent with the saved
     * ones.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        userUri = savedInstanceState.getString("user_uri")
        isSelf = savedInstanceState.getBoolean("user_is_self")
        conversationOnStack = savedInstanceState.getBoolean("conversation_on_stack", false)
        cameraFileUri = savedInstanceState.getParcelable("cameraFileUri")
    }

    /**
     * Own and other profiles inflate different menus; onPrepareOptionsMenu then sets the policies
     * item's visibility.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isSelf) {
            getMenuInflater().inflate(R.menu.menu_view_profile_self, menu)
        } else {
            getMenuInflater().inflate(R.menu.menu_view_profile, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // findItem returns null when the inflated menu has no policies item, so the item is
        // toggled only when it is found.
        val directoryPolicies = menu.findItem(R.id.menu_policies)
        if (directoryPolicies != null) {
            directoryPolicies.setVisible(showPolicyMenu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // On another user's profile, start chat goes back with finish() when a conversation is
            // on the stack and otherwise starts a new conversation. On the own profile it does
            // nothing but is still reported as handled.
            R.id.menu_start_chat -> if (!isSelf) {
                if (conversationOnStack) {
                    finish()
                } else {
                    ChatLauncher.startConversation(this, userUri)
                }
            }
            R.id.menu_scan -> {
                // The scan result comes back with request code 1000 and is handled in
                // onActivityResult.
                InviteHelper.startBarcodeScan(this, 1000, userUri)
            }
            R.id.menu_policies -> startActivity(Intent(this, ProtectedPolicyActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The monitors draw the screen only while the activity is resumed, and each resume resets
     * status editing.
     */
    public override fun onResume() {
        super.onResume()
        profileUpdateMonitor.start()
        pinStateMonitor.start()
        setStatusEditing(false)
    }

    public override fun onPause() {
        profileUpdateMonitor.stop()
        pinStateMonitor.stop()
        super.onPause()
    }

    /**
     * Request 101 copies the gallery or capture result using cameraFileUri, and 102 takes the
     * single selected file; both go through sendImageUri. Request 201 clears the status input if
     * it holds text, and 1000 hands the data to InviteHelper.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> sendImageUri(UiUtils.copyGalleryImageToTemp(data, cameraFileUri))
                102 -> sendImageUri(UiUtils.getSingleSelectedFileUri(data))
                201 -> if (statusBar != null && !TextUtils.isEmpty(statusBar!!.getMessageInput().getText().toString())) {
                    statusBar!!.getMessageInput().setText("")
                }
                1000 -> InviteHelper.getInstance(getApplicationContext()).handleBarcodeResult(data, this)
                else -> Logger.info("cannot handle the request code %d", Integer.valueOf(requestCode), javaClass)
            }
        }
    }

    /**
     * A null URI is dropped. Otherwise the picture is posted with request 201 and the status bar's
     * current text, and that request's result clears the text.
     */
    private fun sendImageUri(imageUri: Uri?) {
        if (imageUri != null) {
            UiUtils.launchDirectlyPostPicture(this, imageUri, 201, if (statusBar != null) statusBar!!.getMessageInput().getText().toString() else "")
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("ViewProfileActivity.onRequestPermissionsResult: requestCode=" + requestCode + " "
                + PermissionUtils.describeResults(permissions, grantResults))
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When both arrays are empty, the result is only logged. For request codes 23 and 29, a
        // full grant retries the camera capture. A denial shows the camera rationale for 23 and
        // the storage rationale for 29.
        if (permissions.size == 0 && grantResults.size == 0) {
            Logger.info("empty permissions and/or grantResults")
        } else if (requestCode == 23 || requestCode == 29) {
            if (PermissionUtils.allGranted(grantResults)) {
                cameraFileUri = UiUtils.startImageCaptureWithFallback(this, 101)
            } else if (requestCode == 23) {
                PermissionUtils.showDeniedRationale(this, "android.permission.CAMERA", R.string.rationale_camera_denied)
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                        R.string.rationale_write_external_storage_denied)
            }
        }
    }

    companion object {

        /**
         * Opens the profile for userUri and always marks a conversation as on the stack, so the
         * start-chat item returns with finish().
         */
        @JvmStatic
        fun start(context: Context, userUri: String?) {
            val intent = Intent(context, ViewProfileActivity::class.java)
            intent.putExtra("user_uri", userUri)
            intent.putExtra("conversation_on_stack", java.lang.Boolean.valueOf(true))
            context.startActivity(intent)
        }
    }
}
