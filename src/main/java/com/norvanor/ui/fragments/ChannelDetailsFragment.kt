/*
 * A support-library fragment that shows one channel's details, with edit controls when the current
 * user owns the channel. The channel is read through channelLoader, keyed by channelUri, so
 * channelUri must be set before onCreateView or restored from the saved state. onCreateView builds
 * two ObservableMonitor objects; onResume starts them and onPause stops them. While they run, one
 * calls bindChannel with the channel's existence state and the other fills in the subscriber
 * count. bindChannel picks one of three layouts: not found, restricted, or the full details view
 * with owner-only editing of avatar, name, status, description, contacts and location. New avatars
 * come back through onActivityResult into updateAvatar, and onDestroy sends the owner's edits once
 * the channel's existence is no longer MAYBE.
 */
package com.norvanor.ui.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.ViewStubCompat
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional

import com.cropimage.CropImageOptions
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.bali.ui.channels.ChannelBaseActivity
import com.norvanor.log.Logger
import com.norvanor.chat.Channel
import com.norvanor.chat.ChannelStats
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.DrawableHolder
import com.norvanor.chat.UserProfile
import com.norvanor.async.Condition
import com.norvanor.async.ComputedValue
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.MutableValue
import com.norvanor.async.ObservableMonitor
import com.norvanor.async.Value
import com.norvanor.async2.createLoggingSubscriber
import com.norvanor.channel.ScaledImageTask
import com.norvanor.channel.ChannelRepository
import com.norvanor.ui.AvatarView
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.LinkifyTextView
import com.norvanor.ui.MaxLengthTextWatcher
import com.norvanor.ui.ObservingImageView
import com.norvanor.ui.HeaderSpinnerAdapter
import com.norvanor.ui.AnimationUtil
import com.norvanor.ui.activities.ChannelStatsRequests
import com.norvanor.ui.activities.PreviewChannelActivity
import com.norvanor.ui.activities.SetChannelAvatarActivity
import com.norvanor.util.ChannelUtil
import com.norvanor.util.CountryNames
import com.norvanor.util.StringUtils
import com.norvanor.util.TriState
import com.norvanor.util.UiUtils
import com.norvanor.util.image.ImageFetcher
import com.norvanor.util.image.ImageUtil

import java.text.DateFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class ChannelDetailsFragment : android.support.v4.app.Fragment() {
    /**
     * Path or URL of the avatar the owner last picked. It is set only when the ScaledImageTask in
     * updateAvatar returns a resultPath. It is sent to SetChannelAvatarActivity as the "imageUrl"
     * extra and used as the crop source and output.
     */
    var avatarUrl: String? = null
    /**
     * Both monitors are lateinit and are created in onCreateView. onResume and onPause use them,
     * so those callbacks need onCreateView to have run first.
     */
    lateinit var visibilityTask: ObservableMonitor
    lateinit var subscribersTask: ObservableMonitor
    lateinit var rootView: View
    /**
     * Identifies the channel for channelLoader, for the stats request and for copying fields. It
     * is saved and restored under the "mChannelUri" bundle key.
     */
    var channelUri: String? = null
    lateinit var countrySpinner: Spinner
    /**
     * Holds the name that was in the field when editing began. nameFocusListener puts it back if
     * the owner leaves the field empty.
     */
    var editedChannelName: String? = null
    var cropOptions: CropImageOptions? = null
    lateinit var editAvatarView: ImageView
    @BindView(R.id.channel_representative_avatar) @JvmField var mChannelRepresentativeAvatar: AvatarView? = null
    @BindView(R.id.channel_representative_description) @JvmField var mChannelRepresentativeLabel: InlineImageTextView? = null
    @BindView(R.id.channel_representative_name) @JvmField var mChannelRepresentativeName: InlineImageTextView? = null
    @BindView(R.id.channel_representative_top_separator) @JvmField var mChannelRepresentativeTopSeparator: ImageView? = null
    @BindView(R.id.view_stub_preview_channel_header_bot) @JvmField var mViewStubChannelRepresentative: ViewStubCompat? = null
    /**
     * Screen width in pixels, read in onCreateView. A tenth of it sets the name overlay's minimum
     * height and each schedule day label's width; for example, 1080 gives 108.
     */
    private var screenWidth: Int = 0
    /**
     * Set in onAttach only when the host is a ChannelBaseActivity, and left null otherwise. The
     * not-found and restricted branches of bindChannel also cast it to PreviewChannelActivity.
     */
    var hostActivity: ChannelBaseActivity? = null
    private lateinit var avatarProgressBar: ProgressBar
    /**
     * Records which section opened the last context menu. onContextItemSelected passes it to
     * ChannelUtil.copyChannelField.
     */
    private var contextMenuType: Int = 0
    /**
     * dataStore and appStore are both taken from Alaskaki.getDataModel(). dataStore serves the
     * stats and avatar lookups, and appStore serves channel lookups and the default avatar.
     */
    private val dataStore: BbmdsModel = Alaskaki.getDataModel()
    val countryKey: String = "country"
    private val cityKey: String = "city"
    private val addressKey: String = "address"
    private val appStore: BbmdsModel = Alaskaki.getDataModel()
    /**
     * Spinner position found for the channel's country code in the owner's location section.
     */
    var countryIndex: Int = 0
    /**
     * updateAvatar sets this to true, and nothing here sets it back to false. From then on
     * bindChannel skips sizing and reloading the avatar, so a rebind does not replace the image
     * the owner just picked.
     */
    private var avatarEditing: Boolean = false
    /**
     * Copied from the task's scaled flag after a new avatar loads. When true, tapping the edit
     * icon shows a "can not crop" toast instead of starting the crop screen.
     */
    private var avatarNotCroppable: Boolean = false
    private val channelService: ChannelRepository = Alaskaki.getInstance()!!.appComponent.channelStore
    /**
     * Every channelLoader.get() in this class goes through compute, which looks up channelUri in
     * appStore. A null channelUri is passed through unchanged.
     */
    val channelLoader: ComputedValue<Channel> = object : ComputedValue<Channel>() {
        protected override fun compute(): Channel {
            return appStore.getChannel(channelUri)
        }
    }
    /**
     * When the name field loses focus, this restyles it and, if the text is empty, puts back
     * editedChannelName, so the field never stays blank.
     */
    private val nameFocusListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                (view as EditText).setBackgroundResource(R.drawable.edit_background)
                // setPadding takes pixels, so these 15s are raw pixels, not dp. This call repeats
                // after every setBackgroundResource here, because setting a background drawable
                // can replace the view's padding.
                view.setPadding(15, 15, 15, 15)
                if (StringUtils.isEmpty(view.getText().toString())) {
                    view.setText(editedChannelName)
                }
            }
        }
    }

    /**
     * Request 1 is SetChannelAvatarActivity, which returns result code 10 with an "imageUrl"
     * extra. Request 2 is the crop intent; on RESULT_OK the cropped file comes
     * back under "path".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The two checks are independent. A request-1 result with any code other than 10, or a
        // request-2 result that is not RESULT_OK, is ignored.
        if (requestCode == 1 && resultCode == 10) {
            // A missing "imageUrl" extra leaves the current avatar in place.
            val imageUrl: String? = intent!!.getStringExtra("imageUrl")
            if (imageUrl != null) {
                updateAvatar(imageUrl)
            }
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            updateAvatar(intent!!.getExtras().getString("path"))
        }
    }

    /**
     * Starts loading imagePath into the channel avatar and switches the header into a loading
     * state. onPostExecute later hides the progress bar and shows the avatar again. It shows the
     * edit icon and stores avatarUrl and avatarNotCroppable only when the task yields a
     * resultPath; otherwise it shows an unsupported-file toast.
     */
    private fun updateAvatar(imagePath: String?) {
        val channelAvatar: ObservingImageView = rootView.findViewById<View>(R.id.channel_avatar) as ObservingImageView
        object : ScaledImageTask(getActivity(), channelAvatar, imagePath) {
            override fun onPostExecute(result: DrawableHolder?) {
                avatarProgressBar.setVisibility(View.GONE)
                // A null resultPath leaves avatarUrl and avatarNotCroppable at their previous
                // values, so an earlier good image is still the one that is cropped or saved.
                if (this.resultPath != null) {
                    editAvatarView.setVisibility(View.VISIBLE)
                    this@ChannelDetailsFragment.avatarUrl = this.resultPath
                    this@ChannelDetailsFragment.avatarNotCroppable = this.scaled
                } else {
                    UiUtils.showToastWithDuration(this@ChannelDetailsFragment.getActivity(), this@ChannelDetailsFragment.getResources().getString(R.string.avatar_file_not_support), 0)
                }
                channelAvatar.setVisibility(View.VISIBLE)
                // The superclass onPostExecute runs last, after the fragment's views are updated,
                // and receives the same DrawableHolder result.
                super.onPostExecute(result)
            }
        }.execute()
        // Clears any background and hides the avatar while loading. Together with the progress bar
        // set below, these are the loading-state views that onPostExecute restores.
        if (channelAvatar.getBackground() != null) {
            channelAvatar.setBackgroundDrawable(null)
        }
        channelAvatar.setVisibility(View.GONE)
        // editAvatarView and avatarProgressBar are looked up here because onPostExecute uses both.
        // bindChannel assigns editAvatarView only on its owner branch.
        this.editAvatarView = rootView.findViewById<View>(R.id.edit_channel_avatar) as ImageView
        this.editAvatarView.setVisibility(View.GONE)
        // From now on bindChannel leaves the avatar sizing and loading alone.
        this.avatarEditing = true
        this.avatarProgressBar = rootView.findViewById<View>(R.id.channel_details_progress_bar) as ProgressBar
        this.avatarProgressBar.setVisibility(View.VISIBLE)
    }

    /**
     * Handles the chat button. When the activity is gone, it only logs.
     */
    @OnClick @Optional
    fun chatNowOnClick() {
        val activity: Activity? = getActivity()
        if (activity == null) {
            Logger.error("Unexpected null activity", *arrayOfNulls<Any>(0))
        } else if (this.channelLoader.get().subscribed) {
            val fromConversationActivity: Boolean = activity.getIntent().getBooleanExtra("from_conversation_activity", false)
            // When the screen was opened from a conversation, finishing this activity returns to
            // that chat instead of opening a second one.
            if (fromConversationActivity) {
                activity.finish()
            } else {
                ChannelUtil.openChannelChat(this.channelLoader.get(), activity)
            }

        } else {
            ChannelUtil.showJoinPrompt(this.channelLoader.get(), activity)
        }
    }

    /**
     * Hides both the schedule section and its divider. bindChannel calls this when there is no
     * schedule to show.
     */
    fun hideScheduleSection() {
        rootView.findViewById<View>(R.id.schedule_section).setVisibility(View.GONE)
        rootView.findViewById<View>(R.id.schedule_divider).setVisibility(View.GONE)
    }

    /**
     * Sets up views and listeners and returns the root view; the channel data itself is bound
     * later by the monitors. The view tree is inflated only once per fragment instance and reused
     * if onCreateView runs again. ButterKnife binding and the monitors are redone on each call.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // A channelUri set directly on the fragment takes priority over the value restored from
        // the bundle.
        if (this.channelUri == null && bundle != null) {
            this.channelUri = bundle.getString("mChannelUri")
        }
        Logger.logGesture("onCreateView", ChannelDetailsFragment::class.java)
        if (!::rootView.isInitialized) {
            this.rootView = inflater.inflate(R.layout.fragment_channel_details, group, false)
        }
        ButterKnife.bind(this, this.rootView)
        this.screenWidth = getResources().getDisplayMetrics().widthPixels
        // When the existence state is YES, this binds the full or restricted view; when it is NO,
        // it binds not-found. MAYBE binds nothing, which leaves the layout as it was.
        this.visibilityTask = object : ObservableMonitor() {
            override fun evaluate() {
                val editPermission: TriState? = channelLoader.get().exists
                if (editPermission === TriState.YES) {
                    bindChannel(true)
                } else if (editPermission === TriState.NO) {
                    bindChannel(false)
                }
            }
        }
        // Runs only for channels known to exist. Stats are fetched with a request built for
        // channelUri and the "AllTime" period.
        this.subscribersTask = object : ObservableMonitor() {
            override fun evaluate() {
                if (channelLoader.get().exists === TriState.YES) {
                    val stats: ChannelStats = dataStore.getChannelStats(ChannelStatsRequests.buildStatsRequestJson(channelUri, "AllTime"))
                    // An empty count counts as "0". A count of "12345" is shown with the locale's
                    // grouping, for example "12,345" in an English locale, inside the
                    // channel_subscribers string.
                    val s: String = if (StringUtils.isEmpty(stats.subscriberCount)) "0" else stats.subscriberCount
                    val subscriberCount: Long = s.toLong()
                    (this@ChannelDetailsFragment.rootView.findViewById<View>(R.id.channelSubscribers) as TextView).text = this@ChannelDetailsFragment.getString(R.string.channel_subscribers, NumberFormat.getNumberInstance().format(subscriberCount))
                }
            }
        }
        val view: View? = this.rootView.findViewById<View>(R.id.channel_details_root)
        // A touch on the background hides the soft keyboard and returns true, so the root consumes
        // the touch and it does not reach the views behind it.
        view!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                UiUtils.hideSoftKeyboard(hostActivity)
                return true
            }
        })
        view.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                UiUtils.hideSoftKeyboard(hostActivity)
            }
        })
        // The three contact edit fields are styled here even while hidden, so they already match
        // the other edit fields when "view more" reveals them.
        val phoneText: EditText? = rootView.findViewById<View>(R.id.phone_edit_text) as EditText?
        phoneText!!.setBackgroundResource(R.drawable.edit_background)
        phoneText.setPadding(15, 15, 15, 15)
        val emailText: EditText? = rootView.findViewById<View>(R.id.email_edit_text) as EditText?
        emailText!!.setBackgroundResource(R.drawable.edit_background)
        emailText.setPadding(15, 15, 15, 15)
        val websiteText: EditText? = rootView.findViewById<View>(R.id.website_edit_text) as EditText?
        websiteText!!.setBackgroundResource(R.drawable.edit_background)
        websiteText.setPadding(15, 15, 15, 15)
        val viewMoreButton: View? = rootView.findViewById<View>(R.id.channel_details_button)
        // This is one-way: the button hides itself and swaps the read-only phone, email and
        // website sections for their edit labels and fields. Nothing here switches them back.
        viewMoreButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                viewMoreButton.setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.phone_section).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.phone_divider).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.email_section).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.email_divider).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.website_section).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.website_divider).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.phone_edit_label).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.phone_edit_text).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.email_edit_label).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.email_edit_text).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.website_edit_label).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.website_edit_text).setVisibility(View.VISIBLE)
            }
        })
        // These four sections open the copy context menu. bindChannel unregisters all of them for
        // a missing channel, and for an owner it unregisters any contact section whose value is
        // empty.
        registerForContextMenu(rootView.findViewById(R.id.website_section))
        registerForContextMenu(rootView.findViewById(R.id.email_section))
        registerForContextMenu(rootView.findViewById(R.id.pin_section))
        registerForContextMenu(rootView.findViewById(R.id.phone_section))
        return this.rootView
    }

    /**
     * A host of any other type is only logged, and hostActivity stays null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is ChannelBaseActivity) {
            this.hostActivity = activity
        } else {
            Logger.error(Exception("ChannelDetailsFragment may only be added to an activity of type ChannelBaseActivity"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Both monitors start before the stats request, so the subscriber monitor is already
        // running when fresh stats arrive.
        this.visibilityTask.start()
        this.subscribersTask.start()
        ChannelStatsRequests.requestChannelStats(this.channelUri)
        Logger.logGesture("onResume", ChannelDetailsFragment::class.java)
    }

    override fun onPause() {
        // The monitors stop before super.onPause. The restricted branch in bindChannel may already
        // have stopped them.
        this.visibilityTask.stop()
        this.subscribersTask.stop()
        super.onPause()
        Logger.logGesture("onPause", ChannelDetailsFragment::class.java)
    }

    /**
     * Saves the owner's edits when the fragment is destroyed. The work is handed to
     * ConditionalMonitor because the channel's existence may still be MAYBE at this point.
     */
    override fun onDestroy() {
        // The update is built once, before any waiting, so each test call sends the same snapshot.
        val update = buildChannelUpdate()
        // Retried until the channel state is known; owners get their edits saved
        ConditionalMonitor.startWatching(object : Condition {
            override fun test(): Boolean {
                var done = true
                // A false result keeps the condition being watched. Every other state returns
                // true, and only the YES-and-owner case sends anything.
                if (channelLoader.get().exists === TriState.MAYBE) {
                    done = false
                } else if (this@ChannelDetailsFragment.channelLoader.get().exists === TriState.YES) {
                    if (this@ChannelDetailsFragment.channelLoader.get().isOwner) {
                        val uri: String = channelLoader.get().uri
                        val pin: String = channelLoader.get().pin
                        // copy is given the loaded channel's uri and pin before the update is
                        // sent.
                        val updated = update.copy(uri, pin)
                        // The result goes to a subscriber that only logs under the given tag; the
                        // fragment takes no further action.
                        this@ChannelDetailsFragment.channelService.updateChannel(updated).subscribe(createLoggingSubscriber<Any>("ChannelDetailsFragment Update Channel"))
                    }
                }
                return done
            }
        })
        super.onDestroy()
        Logger.logGesture("onDestroy", ChannelDetailsFragment::class.java)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // The copy item is handled here, and every other item goes to the superclass.
        when (item.itemId) {
            R.id.context_menu_item_channel_copy_content -> {
                ChannelUtil.copyChannelField(this.channelUri, getActivity(), this.contextMenuType)
                handled = true
            }
            else -> {
                handled = super.onContextItemSelected(item)
            }
        }
        return handled
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, info: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, info)
        // Maps the long-pressed section to its ChannelUtil.CopyField value. 0 marks a view that is
        // none of the four sections.
        val copyField = when (view.getId()) {
            R.id.pin_section -> ChannelUtil.CopyField.ONE
            R.id.phone_section -> ChannelUtil.CopyField.TWO
            R.id.email_section -> ChannelUtil.CopyField.THREE
            R.id.website_section -> ChannelUtil.CopyField.FOUR
            else -> 0
        }
        // For any other view, no copy item is added and contextMenuType keeps its previous value.
        if (copyField != 0) {
            when (copyField) {
                ChannelUtil.CopyField.FOUR -> menu.add(Menu.NONE, R.id.context_menu_item_channel_copy_content, Menu.NONE, R.string.channel_details_copy_website)
                ChannelUtil.CopyField.THREE -> menu.add(Menu.NONE, R.id.context_menu_item_channel_copy_content, Menu.NONE, R.string.channel_details_copy_email)
                ChannelUtil.CopyField.ONE -> menu.add(Menu.NONE, R.id.context_menu_item_channel_copy_content, Menu.NONE, R.string.channel_details_copy_pin)
                ChannelUtil.CopyField.TWO -> menu.add(Menu.NONE, R.id.context_menu_item_channel_copy_content, Menu.NONE, R.string.channel_details_copy_phone)
                else -> {
                }
            }
            // Remembered until the item is chosen, because onContextItemSelected only receives the
            // MenuItem and all four copy items share the same item id.
            this.contextMenuType = copyField
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // onCreateView reads this back only when channelUri has not already been set.
        bundle.putString("mChannelUri", this.channelUri)
        Logger.logGesture("onSaveInstanceState", ChannelDetailsFragment::class.java)
    }

    /**
     * editPermission is whether the user may edit the channel. False means the channel was not found. A
     * visible-only channel that the user neither owns nor has joined is shown as restricted. Every
     * other case gets the full bind. Both non-full paths cast the host to PreviewChannelActivity.
     */
    private fun bindChannel(editPermission: Boolean) {
        // Not-found branch: the copy menus are removed, and the avatar and verified badge are
        // hidden before the host shows its not-found state.
        if (!editPermission) {
            val channelAvatar: ObservingImageView = rootView.findViewById<View>(R.id.channel_avatar) as ObservingImageView
            val layoutAvatar: RelativeLayout? = rootView.findViewById<View>(R.id.channel_avatar_layout) as RelativeLayout?
            layoutAvatar!!.layoutParams.height = layoutAvatar.layoutParams.height
            // There is no channel content to copy, so long presses on these sections open no menu.
            unregisterForContextMenu(rootView.findViewById(R.id.website_section))
            unregisterForContextMenu(rootView.findViewById(R.id.email_section))
            unregisterForContextMenu(rootView.findViewById(R.id.pin_section))
            unregisterForContextMenu(rootView.findViewById(R.id.phone_section))
            channelAvatar.setVisibility(View.GONE)
            rootView.findViewById<View>(R.id.channel_show_verified).setVisibility(View.GONE)
            (this.hostActivity as PreviewChannelActivity).showChannelNotFound()
        } else if (this.channelLoader.get().accessState === TriState.NO && !this.channelLoader.get().isOwner && !this.channelLoader.get().subscribed) {
            // Restricted branch: accessState is NO and the user is neither the owner nor
            // subscribed. The whole view is hidden, and both monitors are stopped so no later
            // evaluation rebinds it before the host shows its restricted state.
            this.rootView.setVisibility(View.GONE)
            this.visibilityTask.stop()
            this.subscribersTask.stop()
            (this.hostActivity as PreviewChannelActivity).showChannelRestricted()
        } else {
            // Full bind. This can run again on later evaluations, so each field sets both its
            // shown and hidden states instead of assuming a fresh layout.
            val channelAvatar: ObservingImageView = rootView.findViewById<View>(R.id.channel_avatar) as ObservingImageView
            var avatar: Value<*> = dataStore.getChannelAvatar(channelLoader.get())
            // Sizes the avatar to the screen width while keeping its aspect ratio. A missing
            // drawable falls back to the default avatar.
            if (!avatarEditing) {
                if ((avatar.get() as DrawableHolder).drawable == null) {
                    avatar = MutableValue(DrawableHolder(appStore.avatarLoader.getDefaultAvatarDrawable()))
                }
                // Example: with a 1080-pixel-wide screen and a 400x300 image, the ratio is 0.75
                // and the height is 810. If maxHeight were 600, the width would shrink to 600 /
                // 0.75 = 800 and the height would become 600.
                val maxHeight = ImageUtil.getMaxImageDimension(getActivity())
                var avatarWidthPixels: Int = resources.displayMetrics.widthPixels
                val ratio: Float = (avatar.get() as DrawableHolder).getHeight().toFloat() / (avatar.get() as DrawableHolder).getWidth().toFloat()
                var avatarHeight: Int = (ratio * avatarWidthPixels).toInt()
                if (avatarHeight > maxHeight) {
                    avatarWidthPixels = (maxHeight / ratio).toInt()
                    avatarHeight = maxHeight
                }
                channelAvatar.layoutParams.height = avatarHeight
                channelAvatar.layoutParams.width = avatarWidthPixels
                // The fetch uses the channel's avatarUri at the size computed above. The default
                // drawable chosen earlier only feeds the ratio.
                ImageFetcher(hostActivity, channelAvatar.layoutParams.width, channelAvatar.layoutParams.height).loadImage(channelLoader.get().avatarUri, channelAvatar)
                channelAvatar.setLimitedLengthAnimation(false)
            }
            // Only owners get avatar editing. Tapping the avatar opens the picker with the current
            // avatarUrl, and its result returns as request 1. Tapping the edit icon crops the
            // picked image, and its result returns as request 2.
            if (channelLoader.get().isOwner) {
                channelAvatar.setOnClickListener(View.OnClickListener {
                    val intent = Intent(hostActivity, SetChannelAvatarActivity::class.java)
                    intent.putExtra("imageUrl", avatarUrl)
                    startActivityForResult(intent, 1)
                })
                editAvatarView = rootView.findViewById<View>(R.id.edit_channel_avatar) as ImageView
                editAvatarView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A scaled image cannot be cropped. With no picked image, nothing happens.
                        if (avatarNotCroppable) {
                            UiUtils.showToastWithDuration(hostActivity!!.applicationContext, resources.getString(R.string.can_not_crop), 0)
                        } else if (!StringUtils.isEmpty(avatarUrl)) {
                            val source: Uri = Uri.parse(avatarUrl)
                            cropOptions = CropImageOptions(source)
                            // The crop writes back over the picked file, since the output is the
                            // source URI. The new path returns through onActivityResult request 2
                            // and is loaded again by updateAvatar.
                            cropOptions!!.outputUri = source
                            cropOptions!!.scale = true
                            cropOptions!!.returnData = false
                            cropOptions!!.circleCrop = false
                            cropOptions!!.faceDetection = false
                            cropOptions!!.scaleUpIfNeeded = true
                            cropOptions!!.maxFileSize = 204800
                            startActivityForResult(cropOptions!!.createIntent(hostActivity), 2)
                        }
                    }
                })
            }
            // Name header: the name text and the pencil icon share a RelativeLayout, and their
            // rules are set from the layout direction below.
            val channelNameString: String? = channelLoader.get().name
            val channelName: TextView? = rootView.findViewById<View>(R.id.channel_name) as TextView?
            val editChannelName: View? = rootView.findViewById<View>(R.id.edit_channel_name)
            channelName!!.setText(channelNameString, TextView.BufferType.SPANNABLE)
            val tvLayoutParams: RelativeLayout.LayoutParams? = channelName.layoutParams as RelativeLayout.LayoutParams
            val overlayParams: LinearLayout? = rootView.findViewById<View>(R.id.channel_name_overlay) as LinearLayout?
            val ivLayoutParams: RelativeLayout.LayoutParams? = editChannelName!!.layoutParams as RelativeLayout.LayoutParams
            // A subject of 0 removes the rule. In RTL the name sits on the
            // right with the pencil on the left; LTR mirrors this. Each branch clears the other's
            // rules because the same params survive rebinds.
            if (UiUtils.isRtlConfiguration(getResources().getConfiguration())) {
                tvLayoutParams!!.addRule(RelativeLayout.LEFT_OF, 0)
                tvLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.edit_channel_name)
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                overlayParams!!.setGravity(Gravity.RIGHT)
                ivLayoutParams!!.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            } else {
                ivLayoutParams!!.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                tvLayoutParams!!.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                tvLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.edit_channel_name)
                tvLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0)
                overlayParams!!.setGravity(Gravity.LEFT)
            }
            editChannelName.setLayoutParams(ivLayoutParams)
            channelName.setLayoutParams(tvLayoutParams)
            // The overlay gets a minimum height of a tenth of the screen width, for example 108
            // pixels on a 1080-pixel screen.
            overlayParams!!.minimumHeight = this.screenWidth / 10
            // For owners, tapping the pencil hides the name overlay and shows an editable field
            // limited to 64 characters. The field starts with the name read when bindChannel last
            // ran, and that same value is stored in editedChannelName for the focus listener to
            // restore.
            if (channelLoader.get().isOwner) {
                val originalName: String? = channelLoader.get().name
                val editName: ImageView? = editChannelName as ImageView?
                editName!!.visibility = View.VISIBLE
                editName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        rootView.findViewById<View>(R.id.channel_name_overlay).visibility = View.GONE
                        val editName: EditText? = rootView.findViewById<View>(R.id.channel_name_editable) as EditText?
                        MaxLengthTextWatcher.attach(editName, 64)
                        editedChannelName = originalName
                        editName!!.visibility = View.VISIBLE
                        editName.setText(originalName)
                        editName.setBackgroundResource(R.drawable.edit_background)
                        editName.setPadding(15, 15, 15, 15)
                        editName.onFocusChangeListener = nameFocusListener
                    }
                })
            } else {
                rootView.findViewById<View>(R.id.edit_channel_name).visibility = View.GONE
            }
            // The verified badge appears only for verified channels the user does not own.
            rootView.findViewById<View>(R.id.channel_show_verified).visibility = if (channelLoader.get().verified && !channelLoader.get().isOwner) View.VISIBLE else View.GONE
            // The status field is limited to 160 characters. Owners edit it in place; others see a
            // plain status line that is hidden when the status is empty.
            val channelStatusEditable: EditText? = rootView.findViewById<View>(R.id.channel_status_editable) as EditText?
            MaxLengthTextWatcher.attach(channelStatusEditable, 160)
            if (channelLoader.get().isOwner) {
                channelStatusEditable!!.visibility = View.VISIBLE
                channelStatusEditable.setText(channelLoader.get().customStatus)
                channelStatusEditable.setBackgroundResource(R.drawable.edit_background)
                channelStatusEditable.setPadding(15, 15, 15, 15)
            } else {
                channelStatusEditable!!.visibility = View.GONE
                val channelStatus: TextView? = rootView.findViewById<View>(R.id.channel_status) as TextView?
                if (!StringUtils.isEmpty(channelLoader.get().customStatus)) {
                    channelStatus!!.visibility = View.VISIBLE
                    channelStatus.setText(channelLoader.get().customStatus)
                } else {
                    channelStatus!!.visibility = View.GONE
                }
            }
            // Service-role channels seen by someone other than the owner can show the owner as a
            // representative. This happens only when the owner's shareState is YES.
            if (ChannelUtil.isServiceRole(channelLoader.get().role) && !channelLoader.get().isOwner) {
                val owner: UserProfile = Alaskaki.getDataModel().getUser(channelLoader.get().ownerUri)
                if (owner.shareState === TriState.YES) {
                    // The representative views live inside a ViewStub, so their ButterKnife fields
                    // stay null until the stub is inflated and bound. That is why each one is
                    // null-checked.
                    if (this.mViewStubChannelRepresentative != null) {
                        ButterKnife.bind(this, this.mViewStubChannelRepresentative!!.inflate())
                    }
                    if (this.mChannelRepresentativeTopSeparator != null) {
                        this.mChannelRepresentativeTopSeparator!!.visibility = View.VISIBLE
                    }
                    if (this.mChannelRepresentativeName != null) {
                        this.mChannelRepresentativeName!!.setText(owner.displayName)
                    }
                    if (this.mChannelRepresentativeLabel != null) {
                        this.mChannelRepresentativeLabel!!.setText(channelLoader.get().name)
                    }
                    if (this.mChannelRepresentativeAvatar != null) {
                        this.mChannelRepresentativeAvatar!!.setContent(owner)
                    }
                }
            }
            // Owners do not see the subscriber count; everyone else does, filled in by
            // subscribersTask.
            val subscribersView: View? = rootView.findViewById<View>(R.id.channelSubscribers)
            if (channelLoader.get().isOwner) {
                subscribersView!!.visibility = View.GONE
            } else {
                subscribersView!!.visibility = View.VISIBLE
            }
            // The description shows its text when present. Owners with no description see a
            // default prompt, and other users get no description view.
            val tv: TextView? = rootView.findViewById<View>(R.id.channel_description) as TextView?
            if (!StringUtils.isEmpty(channelLoader.get().description)) {
                tv!!.setText(channelLoader.get().description)
            } else if (channelLoader.get().isOwner) {
                tv!!.setText(getResources().getString(R.string.channels_default_description))
            } else {
                tv!!.visibility = View.GONE
            }
            // For owners, the edit button swaps the description for a 128-character field, focuses
            // it and asks for the soft keyboard. The field starts with the description read at
            // bind time.
            val channelDescriptionButton: Button? = rootView.findViewById<View>(R.id.channel_description_button) as Button?
            if (channelLoader.get().isOwner) {
                val channelDescriptionString: String? = channelLoader.get().description
                channelDescriptionButton!!.visibility = View.VISIBLE
                channelDescriptionButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        tv!!.visibility = View.GONE
                        channelDescriptionButton.visibility = View.GONE
                        val textEdit: EditText? = rootView.findViewById<View>(R.id.channel_description_editable) as EditText?
                        MaxLengthTextWatcher.attach(textEdit, 128)
                        textEdit!!.visibility = View.VISIBLE
                        textEdit.setText(channelDescriptionString)
                        textEdit.setBackgroundResource(R.drawable.edit_background)
                        textEdit.setPadding(15, 15, 15, 15)
                        textEdit.requestFocus()
                        val keyboard: InputMethodManager? = hostActivity!!.getSystemService("input_method") as InputMethodManager
                        keyboard!!.showSoftInput(textEdit, 0)
                    }
                })
            } else {
                channelDescriptionButton!!.visibility = View.GONE
            }
            // The private-channel marker and its divider are shown exactly when the channel is
            // private.
            if (channelLoader.get().isPrivate) {
                rootView.findViewById<View>(R.id.private_channel_section).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.private_channel_divider).visibility = View.VISIBLE
            } else {
                rootView.findViewById<View>(R.id.private_channel_section).visibility = View.GONE
                rootView.findViewById<View>(R.id.private_channel_divider).visibility = View.GONE
            }
            // Private channels hide the PIN section; other channels show their PIN.
            if (channelLoader.get().isPrivate) {
                rootView.findViewById<View>(R.id.pin_section).visibility = View.GONE
                rootView.findViewById<View>(R.id.pin_divider).visibility = View.GONE
            } else {
                val pin: String? = channelLoader.get().pin
                rootView.findViewById<TextView>(R.id.channel_pin).setText(pin)
            }
            // The schedule appears only to subscribers of channels that are not service-role.
            if (!channelLoader.get().subscribed || ChannelUtil.isServiceRole(this.channelLoader.get().role)) {
                hideScheduleSection()
            } else {
                val channelSchedule: TextView? = rootView.findViewById<View>(R.id.channel_schedule) as TextView?
                val scheduleEntries: List<JSONObject>? = channelLoader.get().schedules
                // The entries are sorted before the rows are built, so rows appear in the order
                // sortSchedules produces.
                ChannelUtil.sortSchedules(scheduleEntries)
                // scheduleEntries must be non-null here. A non-empty list becomes one row per
                // entry, and an empty list falls through to the always-available check.
                if (!scheduleEntries!!.isEmpty()) {
                    val scheduleContainer: LinearLayout? = rootView.findViewById<View>(R.id.channel_day_schedule) as LinearLayout?
                    val timeZone: TimeZone? = TimeZone.getTimeZone(channelLoader.get().timeZoneId)
                    val symbols: DateFormatSymbols? = DateFormatSymbols()
                    // Clears rows from an earlier bind, so rebinding does not repeat them.
                    scheduleContainer!!.removeAllViewsInLayout()
                    
                    for (i in 0..scheduleEntries.size - 1) {
                        val entry: JSONObject = scheduleEntries[i]
                        val timeView: View = LayoutInflater.from(hostActivity).inflate(R.layout.list_item_channel_office_hours, scheduleContainer, false)
                        val dayName: TextView? = timeView.findViewById<View>(R.id.channel_schedule_day) as TextView?
                        val timeName: TextView? = timeView.findViewById<View>(R.id.channel_schedule_time) as TextView?
                        dayName!!.width = this.screenWidth / 10
                        // DateFormatSymbols.shortWeekdays is indexed by Calendar day constants,
                        // where SUNDAY is 1. So dayOfWeek 0 maps to Sunday and 6 to Saturday, and
                        // a missing dayOfWeek reads as 0.
                        dayName.setText(symbols!!.shortWeekdays[entry.optInt("dayOfWeek") + 1])
                        // Times are formatted by ChannelUtil using the channel's own time zone id,
                        // not the device's.
                        timeName!!.setText(ChannelUtil.formatScheduleText(hostActivity, entry, timeZone, true))
                        scheduleContainer.addView(timeView)
                    }
                    // Tapping the schedule label toggles the rows open and closed and switches the
                    // label between "view" and "hide".
                    channelSchedule!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val scheduleContainer: LinearLayout = rootView.findViewById<View>(R.id.channel_day_schedule) as LinearLayout
                            if (scheduleContainer.visibility == View.GONE) {
                                AnimationUtil.showView(scheduleContainer)
                                (v as TextView).setText(R.string.channel_chat_hide_schedule)
                            } else {
                                AnimationUtil.hideView(scheduleContainer, 0)
                                (v as TextView).setText(R.string.channel_chat_view_schedule)
                            }
                        }
                    })
                    channelSchedule.setTextColor(this.resources.getColor(R.color.brightstyle_textLinkColor))
                } else {
                    // With no entries, an always-available channel shows that label when the role
                    // check passes; otherwise the section is removed.
                    if (channelLoader.get().alwaysAvailable && ChannelUtil.isOwnerOrServiceRole(channelLoader.get().role)) {
                        channelSchedule!!.setText(R.string.channel_chat_schedule_always_available)
                    } else {
                        hideScheduleSection()
                    }
                }
            }
            // Phone, email and website follow one rule. A value fills both the read-only text and
            // the edit field. A non-owner with no value loses the section, while an owner keeps
            // the empty section so they can add one, but with no copy menu.
            if (!StringUtils.isEmpty(channelLoader.get().phoneNumber)) {
                rootView.findViewById<LinkifyTextView>(R.id.channel_phone).setText(channelLoader.get().phoneNumber)
                rootView.findViewById<EditText>(R.id.phone_edit_text).setText(channelLoader.get().phoneNumber)
            } else if (!channelLoader.get().isOwner) {
                rootView.findViewById<View>(R.id.phone_section).visibility = View.GONE
                rootView.findViewById<View>(R.id.phone_divider).visibility = View.GONE
            } else {
                unregisterForContextMenu(rootView.findViewById(R.id.phone_section))
            }
            if (!StringUtils.isEmpty(channelLoader.get().contactEmailAddress)) {
                rootView.findViewById<LinkifyTextView>(R.id.channel_email).setText(channelLoader.get().contactEmailAddress)
                rootView.findViewById<EditText>(R.id.email_edit_text).setText(channelLoader.get().contactEmailAddress)
            } else if (!channelLoader.get().isOwner) {
                rootView.findViewById<View>(R.id.email_section).visibility = View.GONE
                rootView.findViewById<View>(R.id.email_divider).visibility = View.GONE
            } else {
                unregisterForContextMenu(rootView.findViewById(R.id.email_section))
            }
            if (!StringUtils.isEmpty(channelLoader.get().webAddress)) {
                rootView.findViewById<LinkifyTextView>(R.id.channel_website).setText(channelLoader.get().webAddress)
                rootView.findViewById<EditText>(R.id.website_edit_text).setText(channelLoader.get().webAddress)
            } else if (!channelLoader.get().isOwner) {
                rootView.findViewById<View>(R.id.website_section).visibility = View.GONE
                rootView.findViewById<View>(R.id.website_divider).visibility = View.GONE
            } else {
                unregisterForContextMenu(rootView.findViewById(R.id.website_section))
            }
            // Owners get the "view more" button and its divider, which reveal the contact edit
            // fields through the listener from onCreateView.
            val viewMoreButton: Button? = rootView.findViewById<View>(R.id.channel_details_button) as Button?
            val viewMoreDivider: ImageView? = rootView.findViewById<View>(R.id.channel_details_button_divider) as ImageView?
            if (channelLoader.get().isOwner) {
                viewMoreButton!!.visibility = View.VISIBLE
                viewMoreDivider!!.visibility = View.VISIBLE
            } else {
                viewMoreButton!!.visibility = View.GONE
                viewMoreDivider!!.visibility = View.GONE
            }
            // Location appears only for owners, as a country spinner plus address, city and
            // country lines taken from the channel's location JSON.
            val channelLocation: GridLayout? = rootView.findViewById<View>(R.id.location_section) as GridLayout?
            if (channelLoader.get().isOwner) {
                channelLocation!!.visibility = View.VISIBLE
                countrySpinner = rootView.findViewById<View>(R.id.channel_details_countries) as Spinner
                val countryArray: Array<String> = resources.getStringArray(R.array.country_names)
                val countryList: ArrayList<String> = ArrayList<String>(Arrays.asList(*countryArray))
                val spinnerAdapter: HeaderSpinnerAdapter = HeaderSpinnerAdapter(hostActivity, getString(R.string.channel_location), countryList)
                countrySpinner.adapter = spinnerAdapter
                countrySpinner.onItemSelectedListener = HeaderSpinnerAdapter.SpinnerSelectionListener(spinnerAdapter, object : HeaderSpinnerAdapter.OnPositionSelectedListener {
                    override fun onPositionSelected(position: Int) {
                        // nothing to do on selection
                    }
                })
                
                try {
                    // getString throws JSONException when the country key is missing. The catch
                    // below logs it, and the spinner keeps its current selection.
                    this.countryIndex = CountryNames.indexOf(channelLoader.get().location.getString(this.countryKey))
                    if (this.countryIndex < 0 || this.countryIndex > countryList.size) {
                        Logger.error(IndexOutOfBoundsException("Country code index out of bounds: " + this.countryIndex))
                    }
                    countrySpinner.setSelection(this.countryIndex)
                } catch (e: JSONException) {
                    Logger.error(e)
                }
                countrySpinner.visibility = View.VISIBLE
                // Each line is shown only when its key holds a non-empty value. locationIsEmpty
                // stays true only if all three are empty, and in that case the whole grid is
                // hidden.
                val locationObj: JSONObject? = channelLoader.get().location
                var locationIsEmpty: Boolean = true
                val address: TextView? = rootView.findViewById<View>(R.id.address) as TextView?
                if (!StringUtils.isEmpty(locationObj!!.optString(this.addressKey, ""))) {
                    locationIsEmpty = false
                    address!!.setText(locationObj.optString(this.addressKey))
                } else {
                    address!!.visibility = View.GONE
                }
                val city: TextView? = rootView.findViewById<View>(R.id.city) as TextView?
                if (!StringUtils.isEmpty(locationObj.optString(this.cityKey, ""))) {
                    locationIsEmpty = false
                    city!!.setText(locationObj.optString(this.cityKey))
                } else {
                    city!!.visibility = View.GONE
                }
                val country: TextView? = rootView.findViewById<View>(R.id.country) as TextView?
                val countryCode: String? = locationObj.optString(this.countryKey, "")
                if (!StringUtils.isEmpty(countryCode)) {
                    // The code is shown as-is when CountryNames finds no display name for it.
                    val countryName: String? = CountryNames.displayName(hostActivity, countryCode)
                    country!!.setText(if (countryName == null) countryCode else countryName)
                    locationIsEmpty = false
                } else {
                    country!!.visibility = View.GONE
                }
                if (locationIsEmpty) {
                    channelLocation.visibility = View.GONE
                }
            } else {
                channelLocation!!.visibility = View.GONE
            }
        }
    }
}
