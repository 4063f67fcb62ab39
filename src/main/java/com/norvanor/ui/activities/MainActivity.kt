/*
 * Runs the app's main screen: a toolbar and left navigation drawer around a MainFragment that owns
 * the bottom tabs, and turns intents, activity results and permission results into tab changes,
 * chats, invites and avatar updates. Most of the screen state comes from monitor objects over
 * Alaskaki's data model: ConditionalMonitor subclasses decide one-shot prompts in isSatisfied, and
 * ObservableMonitor subclasses refresh the drawer entries, the toolbar icon and tab badges in
 * evaluate. The ObservableMonitors are started in onResume and stopped in onPause. onCreate and
 * onStart start the one-shot checks, and onDestroy dismisses held dialogs and stops the remaining
 * tasks. The name, date-of-birth and rate prompts hold back while
 * ThresholdCheck.isBelowThreshold() is true, which is also when onResume shows the
 * TermsUpdateDialog; confirming that dialog restarts the name and rate monitors. Companion
 * functions open chats for partner-app messages and for picture uploads to a contact.
 */
package com.norvanor.ui.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.Brata.SponsorV3
import com.bbm.ap.Platform
import com.crashlytics.android.Crashlytics
import com.norvanor.Alaskaki
import com.norvanor.BuildChannel
import com.norvanor.R
import com.norvanor.ThresholdCheck
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.assetssharing.AssetSharingService
import com.norvanor.assetssharing.createChangeAvatarIntent
import com.norvanor.async.ComputedValue
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.MutableValue
import com.norvanor.async.ObservableMonitor
import com.norvanor.bali.ui.channels.ChannelsMainActivity
import com.norvanor.bali.ui.main.MainFragment
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.bali.ui.main.drawer.DrawerAdapter
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.ChatConversation
import com.norvanor.chat.ApiClient
import com.norvanor.chat.SystemMessage
import com.norvanor.chat.PrivateChatManager
import com.norvanor.d.text.ConversationText
import com.norvanor.contacts.ContactsSyncHelper
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.desktop.DesktopState
import com.norvanor.group.Chat
import com.norvanor.group.GroupSettings
import com.norvanor.invite.InviteHelper
import com.norvanor.invite.InvitesActivity
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.store.PaymentController
import com.norvanor.store.ServicesAssetsLoader
import com.norvanor.store.StoreUtils
import com.norvanor.ui.AvatarUtils
import com.norvanor.ui.StatusBarDarkModeHelper
import com.norvanor.ui.dialogs.BottomSheetDialogs.BottomSheetItem
import com.norvanor.ui.dialogs.CloudDirectorySetupDialog
import com.norvanor.ui.dialogs.DateOfBirthDialog
import com.norvanor.ui.dialogs.FirstTimeSetAvatarDialog
import com.norvanor.ui.dialogs.InfoDialog
import com.norvanor.ui.dialogs.TermsUpdateDialog
import com.norvanor.ui.views.BBMDrawerLayout
import com.norvanor.util.ChannelUtil
import com.norvanor.util.ChatLauncher
import com.norvanor.util.FileTransferUtil
import com.norvanor.util.ObservableValue
import com.norvanor.util.PartnerAppUtils
import com.norvanor.util.Passphrases
import com.norvanor.util.PermissionUtils
import com.norvanor.util.TriState
import com.norvanor.util.UiUtils
import com.norvanor.util.cloud.CloudUserParser
import com.norvanor.util.cloud.CloudUserSelectTask
import com.norvanor.util.image.ImageUtil
import com.elvefen.android.ads.internal.zzaue

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.ExecutionException

import org.json.JSONException
import org.json.JSONObject

/**
 * onEvent implements ThreeStringListener and onRequestPermissionsResult implements the
 * ActivityCompat callback; the data model only learns about this activity through the setListener
 * call in onCreate.
 */
class MainActivity : BaliChildActivity(null), android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, com.norvanor.d.text.ThreeStringListener {

    /**
     * Holds the DrawerAdapter built in onCreate. channelsTabUpdater edits its items, and onDestroy
     * stops the adapter and then nulls the field, so callers after that test for null or for the
     * adapter type.
     */
    internal var drawerItemsList: ListView? = null
    internal var drawerLayout: BBMDrawerLayout? = null
    internal var drawerToggle: android.support.v7.app.ActionBarDrawerToggle? = null
    /**
     * Uri from UiUtils.startImageCaptureWithFallback. It survives recreation under "cameraFileUri"
     * through onSaveInstanceState and onCreate, and copyGalleryImageToTemp receives it for results
     * 20, 21 and 23.
     */
    private var cameraFileUri: Uri? = null
    /**
     * Set by the ongoing-notification action in handleIntentAction. onResume then shows the
     * explanation InfoDialog if setup config still asks for it. This class never clears the flag,
     * so the check repeats on each resume until ongoingNotificationDialog holds a dialog.
     */
    private var pendingOngoingExplanation = false
    /**
     * Counts onResume passes in which the storage permission request did not return true; from 2
     * on, the request is no longer made. onDestroy sets it back to 0.
     */
    private var permissionRequestCount = 0
    /**
     * Last non-zero code given to prepareCameraCapture. A permission grant for 23 or 29 retries
     * the capture with it; 0 means no capture was requested in this instance.
     */
    private var cameraRequestCode: Int = 0
    internal var leftDrawer: View? = null
    internal var profileMonitor: ConditionalMonitor? = null
    internal var contactsMonitor: ConditionalMonitor? = null
    /**
     * Whether the toolbar home icon currently shows the badge drawable. accountStateUpdater
     * compares against it so the drawable is only replaced when the wanted state changes; onCreate
     * sets the plain menu icon and false together.
     */
    internal var drawerIndicatorShown = false
    internal var conversationManager: PrivateChatManager? = null
    /**
     * Created in onCreate on a fresh start, or found again by the "bbm_main_frag" tag after
     * recreation. Many callers reach bottomNavigation through it with !!, so they need the
     * fragment and its view to exist.
     */
    var mainFragment: MainFragment? = null
    /**
     * Passed to the post-picture screen by startCrop. When a REQUEST_POST_PICTURE result arrives
     * and this path is non-empty, photoPending becomes true.
     */
    var pendingPhotoPath: String? = null
    var photoPending = false
    /**
     * lateinit and read in onResume through refreshVisible; it has no assignment in this class, so
     * it must be filled before then or Kotlin throws UninitializedPropertyAccessException.
     */
    internal lateinit var bbmdsModel: BbmdsModel
    @JvmField internal var storeManager: ServicesAssetsLoader? = null
    @JvmField internal var messagesManager: SafeValidator? = null
    @JvmField internal var trackerManager: EventTracker? = null
    @JvmField internal var sessionState: ThresholdCheck? = null
    /**
     * When true, onStart lets initialPageMonitor pick the first tab from loaded data. It comes
     * from the FROM_STARTUP extra, which defaults to true when there is an intent, and a non-empty
     * saved tab page forces it to false.
     */
    private var startupPageFirst = false
    /**
     * Text of the tab position saved by onSaveInstanceState. onStart only checks it for null
     * before reselecting a tab.
     */
    private var savedTabPage: String? = null
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Allows at most one rate prompt per activity instance: onCreate sets it true, and
     * rateAppMonitor clears it just before it builds the dialog.
     */
    internal var rateDialogReady = false
    /**
     * Dialogs are held in Guava Optionals so the dismiss paths can test isPresent. Each is reset
     * to absent after dismissal, which lets the code that created it build a new one.
     */
    private var nameDialog: com.google.common.base.Optional<FirstTimeSetAvatarDialog> = com.google.common.base.Optional.absent()
    internal var rateDialog: com.google.common.base.Optional<android.support.v7.app.AlertDialog> = com.google.common.base.Optional.absent()
    private var dobPromptDialog: com.google.common.base.Optional<DateOfBirthDialog> = com.google.common.base.Optional.absent()
    private var termsDialog: com.google.common.base.Optional<TermsUpdateDialog> = com.google.common.base.Optional.absent()
    /**
     * Set once the date-of-birth check has finished, or when onPause interrupts it. After that,
     * onStart does not send the validation-state request again.
     */
    private var dobMonitorDone = false
    /**
     * True after onRestart. It keeps onStart from reselecting the saved tab when the activity
     * comes back from the stopped state; onCreate resets it to false.
     */
    private var restarted = false
    /**
     * Invite job created by result 6 in onActivityResult; onPause stops it and onDestroy stops and
     * drops it.
     */
    private var pendingInviteTask: PendingInviteTask? = null
    internal var userProfileHolder: com.norvanor.d.text.PartnerAppTracker? = null
    /**
     * Observable copy of window focus. onWindowFocusChanged updates it before calling super, so
     * observers see the new value first.
     */
    val windowFocusState = MutableValue(false)

    /**
     * Holds ThresholdCheck.isBelowThreshold(), the same test onResume uses to show
     * TermsUpdateDialog. A true value means the terms prompt is still due, and the name,
     * date-of-birth and rate prompts stand aside. The dialog's onConfirm refreshes it.
     */
    private val termsAcceptedState = object : ComputedValue<Boolean>() {
        override fun compute(): Boolean? {
            return ThresholdCheck.isBelowThreshold()
        }
    }

    /**
     * Picks the first tab once enough data is loaded. firstTab stays -1 while the conversation
     * list is not loaded; once it is loaded, firstTab is 1 when activeChannels is empty and 0
     * otherwise. If the result is not 0 and the group list is loaded, the groups decide instead: 1
     * when there are none, 0 otherwise. Example: conversations pending with 2 groups loaded gives
     * 0; conversations loaded, no active channels and no groups gives 1. Any value other than -1
     * clears startupPageFirst, selects that tab and returns true.
     */
    private val initialPageMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            val receivedAnyConversations = Alaskaki.getDataModel().observeConversation()
            val receivedAnyGroups = Alaskaki.getUiModels().queryGroupConversations()
            var firstTab: Int
            if (receivedAnyConversations.isLoaded) {
                firstTab = if ((Alaskaki.getDataModel().activeChannels.get() as List<*>).size == 0) 1 else 0
            } else {
                firstTab = -1
            }
            if (firstTab != 0 && receivedAnyGroups.isLoaded) {
                firstTab = if ((Alaskaki.getUiModels().queryGroupConversations().get() as List<*>).size == 0) 1 else 0
            }
            if (firstTab != -1) {
                startupPageFirst = false
                selectTab(firstTab)
                return true
            }
            return false
        }
    }

    /**
     * Keeps the drawer's channels entry in step with channelsState. When channels are not allowed
     * or are blocked by policy, it removes the last item in the channels group, scanning from the
     * end. Otherwise it adds an entry only if the group has none. setAdapter is called again only
     * when the list changed, and that call redraws the list.
     */
    private val channelsTabUpdater = object : ObservableMonitor() {
        override fun evaluate() {
            var dirty = false
            Alaskaki.getAppModel()
            val channelStatus = Alaskaki.getDataModel().channelsState.get()
            val adapter = drawerItemsList!!.adapter as DrawerAdapter
            when (channelStatus) {
                ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED, ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY -> {
                    var i = adapter.items.size - 1
                    while (i >= 0) {
                        if (adapter.items[i].group == DrawerAdapter.DrawerItemId.channels) {
                            adapter.items.removeAt(i)
                            dirty = true
                            break
                        }
                        i--
                    }
                }
                else -> {
                    for (item in adapter.items) {
                        if (item.group == DrawerAdapter.DrawerItemId.channels) {
                            return
                        }
                    }
                    // The new entry is inserted at index DrawerItemId.channels - 1, the same value
                    // it gets as its id. add throws IndexOutOfBoundsException if the item list is
                    // shorter than that index.
                    adapter.items.add(DrawerAdapter.DrawerItemId.channels - 1,
                            adapter.DrawerItem(DrawerAdapter.DrawerItemId.channels - 1, DrawerAdapter.DrawerItemId.channels,
                                    R.string.channels, R.drawable.main_drawer_selector_channels))
                    dirty = true
                }
            }
            if (dirty) {
                drawerItemsList!!.setAdapter(adapter)
            }
        }
    }

    /**
     * Reacts to shopDisabled. If the bottom navigation sits on position 3 while the shop is
     * disabled, it opens page 1 and shows the discover badge 200 ms later on the main looper.
     * Otherwise the discover badge simply mirrors shopDisabled. Nothing happens before
     * mainFragment exists.
     */
    private val tabSelectionUpdater = object : ObservableMonitor() {
        override fun evaluate() {
            val hiddenDisabled = Alaskaki.getDataModel().shopDisabled.get()
            if (mainFragment != null) {
                val selectedTab = if (mainFragment != null) mainFragment!!.bottomNavigation!!.currentPosition else -1
                if (selectedTab == 3 && hiddenDisabled) {
                    mainFragment!!.openPage(1)
                    Handler(Looper.getMainLooper()).postDelayed(Runnable { mainFragment!!.setDiscoverBadgeVisible(true) }, 200L)
                } else {
                    mainFragment!!.setDiscoverBadgeVisible(hiddenDisabled)
                }
            }
        }
    }

    /**
     * Satisfied on its first check. It reads vanityPinEntitlement and sets the companion flag
     * initialSyncDone, which every MainActivity instance in the process shares, so later onCreate
     * calls do not start it again.
     */
    private val initialSyncMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            Alaskaki.getDataModel().vanityPinEntitlement
            initialSyncDone = true
            return true
        }
    }

    /**
     * Decides once whether to offer the first-time avatar dialog. It returns false, and so keeps
     * waiting, while the terms prompt is due, while localUri is empty or while the own user's
     * exists is MAYBE. It ends without a dialog when the suggestion was already recorded or when
     * the user does not exist.
     */
    private val nameDialogMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            if (termsAcceptedState.get()!!) {
                return false
            }

            if (Alaskaki.getSetupConfig().hasSuggestedFirstTimeSetAvatar()) {
                return true
            }

            val localUri = Alaskaki.getDataModel().localUri
            if (localUri == "") {
                return false
            }
            val self = Alaskaki.getDataModel().getUser(localUri)
            if (self.exists === TriState.MAYBE) {
                return false
            } else if (self.exists === TriState.NO) {
                return true
            }

            // With an existing user, an empty avatarHash leads to the dialog; a set avatar records
            // the suggestion instead. The dialog is posted to the main looper, and the paused test
            // runs when the post executes, so a pause in between skips the dialog.
            if (self.avatarHash.isEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    if (!paused) {
                        val dialog = FirstTimeSetAvatarDialog(this@MainActivity)
                        nameDialog = com.google.common.base.Optional.of(dialog)
                        dialog.show()
                    }
                }
            } else {
                Alaskaki.getSetupConfig().markSuggestedFirstTimeSetAvatar()
            }
            return true
        }
    }

    /**
     * Runs only after the avatar suggestion is recorded and once the global
     * "dateOfBirthValidationState" setting has state YES. onStart resets that state to MAYBE
     * before asking again, so the reply is fresh. A PENDING status shows DateOfBirthDialog, other
     * statuses end the check silently, and a null is only logged. In every finishing case
     * dobMonitorDone is set.
     */
    private val dateOfBirthValidationMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            if (termsAcceptedState.get()!!) {
                return false
            }

            if (!Alaskaki.getSetupConfig().hasSuggestedFirstTimeSetAvatar()) {
                return false
            }

            val validationState = Alaskaki.getDataModel().dateOfBirthState.get()
            Logger.debug("MainActivity: DateOfBirthEntryMonitor: Validation state: %s.", validationState)
            val setting = Alaskaki.getDataModel().getGlobal("dateOfBirthValidationState")
            if (setting.state != TriState.YES) {
                return false
            }

            if (validationState == null) {
                Logger.error("MainActivity: DateOfBirthEntryMonitor: Unexpected null value for validationState")
            } else if (validationState == DateOfBirthDialog.VerificationStatus.PENDING) {
                val dialog = DateOfBirthDialog(this@MainActivity, true)
                dobPromptDialog = com.google.common.base.Optional.of(dialog)
                dialog.show()
            }

            dobMonitorDone = true
            return true
        }
    }

    /**
     * Chooses the toolbar home icon. It uses the badge drawable when the invite notification flag
     * is set, or when that flag is off but channels are allowed and the channel flag is set;
     * otherwise it uses the plain menu icon. Both states must be non-null before anything changes.
     * Example: invite false, channel true and channels allowed gives the badge.
     */
    private val accountStateUpdater: ObservableMonitor = object : ObservableMonitor() {

        override fun evaluate() {
            val inviteState = Alaskaki.getAppModel()!!.getInviteNotificationState().get() as com.norvanor.models.ToggleState?
            val channelState = Alaskaki.getAppModel()!!.getChannelNotificationState().get() as com.norvanor.models.ToggleState?

            if (inviteState != null && channelState != null) {
                val drawerIndicatorDesired: Boolean
                if (!inviteState.flag) {
                    Alaskaki.getAppModel()
                    drawerIndicatorDesired = Alaskaki.getDataModel().isChannelAllowed() && channelState.flag
                } else {
                    drawerIndicatorDesired = true
                }
                // Skipped until onCreate has made drawerToggle. The drawable is swapped only when
                // the wanted state differs from drawerIndicatorShown.
                if (drawerToggle != null && drawerIndicatorShown != drawerIndicatorDesired) {
                    drawerToggle!!.setHomeAsUpIndicator(if (drawerIndicatorDesired) UiUtils.createBadgeDrawable(this@MainActivity) else resources.getDrawable(R.drawable.ic_light_menu))
                    drawerIndicatorShown = drawerIndicatorDesired
                }
            }
        }
    }

    /**
     * Recomputes the tab badges from the data model. Tab 0 counts items, not messages: each
     * existing non-blocked contact with unread messages, each group chat with unread messages and
     * each unread system message adds 1. Example: contacts with 5 and 1 unread, a group with 3
     * unread and one unread system message give a badge of 4. Null lists and null entries add
     * nothing.
     */
    private val badgeUpdater = object : ObservableMonitor() {

        override fun evaluate() {
            if (mainFragment != null) {
                val main = mainFragment!!
                val conversations = Alaskaki.getDataModel().getNonBlockedContacts()
                var unreadCount = 0
                val cs = conversations?.get()
                if (cs != null) {
                    for (c in cs) {
                        if (c.exists == TriState.YES && c.numUnreadMessages > 0L) {
                            unreadCount++
                        }
                    }
                }
                val groupListing = Alaskaki.getUiModels().queryGroupConversations()
                if (groupListing != null) {
                    val chats = groupListing.get() as List<Chat?>?
                    if (chats != null) {
                        for (g in chats) {
                            if (g != null && g.unreadMessageCount > 0L) {
                                unreadCount++
                            }
                        }
                    }
                }

                val messageList = Alaskaki.getDataModel().observeSystemMessage()
                if (messageList != null) {
                    val messages = messageList.get() as List<SystemMessage?>?
                    if (messages != null) {
                        for (m in messages) {
                            if (m != null && !m.isRead) {
                                unreadCount++
                            }
                        }
                    }
                }

                if (main.bottomNavigation != null) {
                    main.bottomNavigation!!.getItemView(0).setBadgeCount(unreadCount)
                }

                val hidden = Alaskaki.getSetupConfig().isNotificationsAllowed()
                if (UiUtils.isExclamationNotificationEnabled()) {
                    val badgeFragment = mainFragment!!
                    val hiddenNumberText: String? = if (hidden) null else ""
                    if (badgeFragment.bottomNavigation != null) {
                        if (!TextUtils.isEmpty(hiddenNumberText)) {
                            badgeFragment.bottomNavigation!!.getItemView(4).setBadgeCount(hiddenNumberText)
                        } else {
                            badgeFragment.bottomNavigation!!.getItemView(4).setSplat(false)
                        }
                    }
                }

                // Tab 2 gets a splat for the feed notification flag only when tab 2 is not the
                // current tab; a null or false flag clears the splat.
                val toggle = Alaskaki.getAppModel()!!.getFeedNotificationState().get()
                if (toggle != null && toggle.flag) {
                    if (mainFragment!!.bottomNavigation!!.currentPosition != 2) {
                        mainFragment!!.setBadgeSplat(2, true)
                    }
                } else {
                    mainFragment!!.setBadgeSplat(2, false)
                }

                // While the shop is disabled the tab 3 splat is left as it is; otherwise it shows
                // whether a new shop front exists.
                if (!Alaskaki.getDataModel().isShopDisabled) {
                    if (Alaskaki.getDataModel().hasNewShopFront()) {
                        mainFragment!!.setBadgeSplat(3, true)
                    } else {
                        mainFragment!!.setBadgeSplat(3, false)
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as the global "virtualGoodsContentParameters" setting is decided, and
     * only the YES state does any work. StoreUtils writes the device parameters into an empty
     * Uri.Builder, so build().query gives them as a query string. That string is sent back as the
     * new setting when it is non-empty and differs from the stored "value", and then the store
     * starts loading. NO ends the check with no action.
     */
    private val virtualGoodsMonitor = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            val contentCheckSetting = Alaskaki.getDataModel().getGlobal("virtualGoodsContentParameters")
            val state = contentCheckSetting.state
            if (state === TriState.YES) {
                val oldValue = contentCheckSetting.data.optString("value", "")
                val newValueBuilder = Uri.Builder()
                StoreUtils.addDeviceParams(newValueBuilder)
                val newValue = newValueBuilder.build().query
                if ((TextUtils.isEmpty(oldValue) || !oldValue.equals(newValue)) && !TextUtils.isEmpty(newValue)) {
                    Alaskaki.getDataModel().sendGlobalProperty("virtualGoodsContentParameters", newValue)
                }
                if (storeManager != null) {
                    storeManager!!.startLoading()
                }
            }
            return state !== TriState.MAYBE
        }
    }

    /**
     * Nullable so that it can drop itself once done, and onDestroy stops it only while it is still
     * set and running. When the global "revalidateStickers" setting is decided and its value is
     * true, PaymentController is initialized, restore is called and it is disposed, in that order.
     */
    private var stickerRevalidateMonitor: ConditionalMonitor? = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            val setting = Alaskaki.getDataModel().getGlobal("revalidateStickers")
            val retVal = setting.state !== TriState.MAYBE
            if (retVal) {
                if (setting.data.optBoolean("value", false)) {
                    PaymentController.initialize(applicationContext)
                    PaymentController.restore()
                    PaymentController.dispose()
                }
                stickerRevalidateMonitor = null
            }
            return retVal
        }
    }

    /**
     * Shows the rate dialog when the global "rateBbmNotification" is enabled and the terms prompt
     * is not due. Both nextDisplayTime and currentTime are in seconds, because currentTime divides
     * milliseconds by 1000. The dialog appears only when now is strictly past nextDisplayTime,
     * rateDialogReady is set and no rate dialog is held. Example: nextDisplayTime 1000 with now at
     * 1000 shows nothing, and now at 1001 shows it.
     */
    private val rateAppMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            if (termsAcceptedState.get()!!) {
                return
            }
            Alaskaki.getAppModel()
            if (Alaskaki.getDataModel().getGlobal("rateBbmNotification").value.optBoolean("enabled")) {
                val rate = this@MainActivity
                Alaskaki.getAppModel()
                val showFromThisTime = Alaskaki.getDataModel().getGlobal("rateBbmNotification").value.optLong("nextDisplayTime")
                val currentTime = System.currentTimeMillis() / 1000L
                if (rate.rateDialogReady && currentTime > showFromThisTime && !rate.rateDialog.isPresent()) {
                    val options = ArrayList<String>()
                    options.add(rate.getString(R.string.rate_my_app_rate_now))
                    options.add(rate.getString(R.string.rate_my_app_provide_feedback))
                    options.add(rate.getString(R.string.rate_my_app_remind_later))
                    options.add(rate.getString(R.string.rate_my_app_ignore))
                    val builder = android.support.v7.app.AlertDialog.Builder(rate, R.style.BBMAppTheme_darkdialog).setTitle(rate.getString(R.string.rate_my_app_title))
                    val dialogView = View.inflate(rate, R.layout.dialog_rate_bbm, null)
                    // Cleared before the dialog is built, so later evaluations in this instance
                    // cannot open a second one, even after saveRateNotificationSetting resets
                    // rateDialog.
                    rate.rateDialogReady = false
                    builder.setView(dialogView)
                    val dialog = builder.create()
                    val listView = dialogView.findViewById<View>(R.id.options_listView) as ListView
                    listView.setAdapter(ArrayAdapter<String>(rate, R.layout.list_item_rate_dialog, options))
                    // Both listeners get the time the dialog was shown with. Because the dialog is
                    // not cancelable, a back press does not close it by itself and is left to
                    // BackKeyListener.
                    listView.setOnItemClickListener(ChoiceDialogItemClickListener(rate, currentTime, dialog))
                    dialog.setOnKeyListener(BackKeyListener(rate, currentTime))
                    dialog.setCancelable(false)
                    rate.rateDialog = com.google.common.base.Optional.of(dialog)
                    rate.rateDialog.get().show()
                }
            }
        }
    }

    /**
     * Holds the CloudDirectorySetupDialog from groupInviteUpdater. This class resets it only in
     * onDestroy, so the dialog is offered at most once per activity instance.
     */
    internal var feedbackDialog: com.google.common.base.Optional<CloudDirectorySetupDialog> = com.google.common.base.Optional.absent()

    /**
     * Offers CloudDirectorySetupDialog after the avatar suggestion is recorded. It needs
     * cloudDirectory to be true, the own user to exist and Passphrases.isProfileIncomplete to
     * report true. The dialog is not shown while the activity is finishing.
     */
    private val groupInviteUpdater = object : ObservableMonitor() {

        override fun evaluate() {
            Alaskaki.getAppModel()
            val isMobile = Alaskaki.getDataModel().cloudDirectory.get()
            if (Alaskaki.getSetupConfig().hasSuggestedFirstTimeSetAvatar()) {
                val localUri = Alaskaki.getDataModel().localUri
                if (localUri != "") {
                    val self = Alaskaki.getDataModel().getUser(localUri)
                    if (self.exists == TriState.YES && isMobile && Passphrases.isProfileIncomplete(self)) {
                        if (!feedbackDialog.isPresent()) {
                            val dialog = CloudDirectorySetupDialog.newInstance()
                            dialog.listener = SetupCompleteListener(this@MainActivity)
                            feedbackDialog = com.google.common.base.Optional.of(dialog)
                            if (feedbackDialog.isPresent() && !isFinishing) {
                                feedbackDialog.get().showIn(this@MainActivity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only on Marshmallow or later: true once the group list is loaded and some group's loaded
     * calendar appointment list is non-empty. Groups whose appointments are still loading are
     * skipped, and the scan stops at the first hit. onResume refreshes it and onPause disposes it.
     */
    internal val hasCalendarItems = object : ComputedValue<Boolean>() {
        override fun compute(): Boolean? {
            var hasCalendarItems = false
            if (UiUtils.isMarshmallowOrLater()) {
                val groupList = Alaskaki.getUiModels().queryGroups()
                Logger.debug("mHasCalendarItems.compute: groupList.isPending()=" + !groupList.isLoaded
                        + " groupList.get().size=" + (groupList.get() as List<*>).size)
                if (groupList.isLoaded) {
                    for (gs in groupList.get() as List<GroupSettings>) {
                        val members = Alaskaki.getUiModels().queryGroupCalendarAppointments(gs.uri)
                        if (members.isLoaded) {
                            hasCalendarItems = (members.get() as List<*>).size > 0
                            if (hasCalendarItems) {
                                break
                            }
                        }
                    }
                }
            }
            Logger.debug("mHasCalendarItems.compute: $hasCalendarItems")
            return hasCalendarItems
        }
    }

    /**
     * On Marshmallow or later, asks PermissionUtils to check calendar permission, with false as
     * the second argument, whenever hasCalendarItems is true. Reading hasCalendarItems here is
     * what ties this monitor to its value.
     */
    private var permissionMonitor = object : ObservableMonitor() {
        override fun evaluate() {
            if (UiUtils.isMarshmallowOrLater() && hasCalendarItems.get()!!) {
                PermissionUtils.checkCalendarPermission(this@MainActivity, false)
            }
        }
    }

    /**
     * InfoDialog shown by onResume for a pending ongoing-notification explanation; onDestroy
     * dismisses it if it is added.
     */
    internal var ongoingNotificationDialog: com.google.common.base.Optional<InfoDialog> = com.google.common.base.Optional.absent()

    /**
     * Uses a SharedPreferences file and a key that are both named "hari_install_ku". On the first
     * call the key is missing, so only the current date is stored and nothing else runs. On later
     * calls the stored text is passed to SponsorV3.Selisih.getHari. It must run after
     * setContentView, because it looks up R.id.IKLAN.
     */
    private fun showInstallSponsorAd() {
        val iklan_bawah = findViewById<View>(R.id.IKLAN) as LinearLayout
        val batas_bawah = "1"
        val batas_atas = "313"
        val simpan_hari_install = getSharedPreferences("hari_install_ku", 0)
        val e = simpan_hari_install.edit()
        // jika ada data
        if (simpan_hari_install.contains("hari_install_ku")) {
            // Goes on only when getHari returns a value strictly between 1 and 313 and the file
            // has no "iklan" key. The bounds are kept as strings and parsed with toInt, and
            // getHari is called three times on the same stored text.
            if (SponsorV3.Selisih.getHari(simpan_hari_install.getString("hari_install_ku", null)) > batas_bawah.toInt()
                    && SponsorV3.Selisih.getHari(simpan_hari_install.getString("hari_install_ku", null)) < batas_atas.toInt()
                    && !simpan_hari_install.contains("iklan")) {
                val sp = SponsorV3()
                // The LinearLayout found above, the value 2 and this activity go to iklan_banner;
                // iklan_interstitial then receives 99, parsed from a string.
                sp.iklan_banner(iklan_bawah, 2, this)
                Log.i("Tanggal Install: " + simpan_hari_install.getString("hari_install_ku", null), "mbs selisih: " + SponsorV3.Selisih.getHari(simpan_hari_install.getString("hari_install_ku", null)))
                sp.iklan_interstitial("99".toInt(), this)
            }
        } else {
            // Builds day/month/year text without zero padding. Calendar.MONTH counts from 0, hence
            // the +1, so the fifth day of the third month gives text starting "5/3/". apply writes
            // it asynchronously.
            val c = Calendar.getInstance()
            val hari = c.get(Calendar.DAY_OF_MONTH)
            val bulan = c.get(Calendar.MONTH) + 1
            val tahun = c.get(Calendar.YEAR)
            val hari_install_ku = hari.toString() + "/" + bulan.toString() + "/" + tahun.toString()
            Log.i("", "input mbs hari instal: " + hari_install_ku)
            e.putString("hari_install_ku", hari_install_ku)
            e.apply()
        }
    }

    /**
     * Clears rateDialog first, so rateAppMonitor may show a new dialog later, although
     * rateDialogReady still limits this instance. It then sends one "global" list change whose
     * element is {"name": "rateBbmNotification", "value": {"enabled": ..., "nextDisplayTime":
     * ...}}. currentTime is in seconds, and 0 leaves nextDisplayTime out. Example: currentTime
     * 1000 stores "260200" as a string. On a JSONException the error is logged and nothing is
     * sent.
     */
    internal fun saveRateNotificationSetting(enabled: Boolean, currentTime: Long) {
        val value = JSONObject()
        val setting = JSONObject()
        val settings = LinkedList<JSONObject>()
        rateDialog = com.google.common.base.Optional.absent()
        try {
            value.put("enabled", enabled)
            if (currentTime != 0L) {
                // next prompt three days later
                value.put("nextDisplayTime", (259200L + currentTime).toString())
            }
            setting.put("name", "rateBbmNotification")
            setting.put("value", value)
            settings.add(setting)
            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(settings, "global"))
        } catch (e: JSONException) {
            Logger.error(e.toString())
        }
    }

    /**
     * Only raises the fragment's tooltipDismissed flag, which isScrollToTopPending reports back;
     * nothing happens without a fragment.
     */
    internal fun requestScrollToTop() {
        if (mainFragment != null) {
            mainFragment!!.tooltipDismissed = true
        }
    }

    /**
     * Closes the drawer before opening the help page in the in-app browser; it needs onCreate to
     * have set drawerLayout and leftDrawer.
     */
    internal fun openHelp() {
        drawerLayout!!.closeDrawer(leftDrawer!!)
        BrowserActivity.startInAppBrowser(getString(R.string.help_url), this, "Main Activity Help")
    }

    /**
     * Maps drawer ids to destinations. The four channel ids open ChannelsMainActivity and invites
     * opens InvitesActivity. Contacts, updates and services select tabs 1, 2 and 3, and any other
     * id, including the chats id that onStart and handleIntentAction use as a default, selects tab
     * 0.
     */
    fun onSlideMenuItemSelected(id: Int) {
        when (id) {
            R.id.slide_menu_item_main_channel_notifications, R.id.slide_menu_item_main_channels, R.id.slide_menu_item_main_discover_channels, R.id.slide_menu_item_main_my_channels -> openActivity(ChannelsMainActivity::class.java)

            R.id.slide_menu_item_main_contacts -> selectTab(1)

            R.id.slide_menu_item_main_invites -> openActivity(InvitesActivity::class.java)

            R.id.slide_menu_item_main_services -> selectTab(3)

            R.id.slide_menu_item_main_updates -> selectTab(2)

            else -> selectTab(0)
        }
    }

    /**
     * Does nothing when mainFragment is null, so it is harmless before the fragment exists.
     */
    fun selectTab(page: Int) {
        mainFragment?.selectTab(page)
    }

    /**
     * Per-app heap limit from ActivityManager, in megabytes, widened to Long.
     */
    fun getMemoryClass(): Long {
        return (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass.toLong()
    }

    /**
     * Each held dialog is dismissed only while it is showing or added, and then reset to absent.
     * The pending invite task is stopped and dropped so that it sends nothing after the activity
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dobPromptDialog.isPresent() && dobPromptDialog.get().isShowing) {
            dobPromptDialog.get().dismiss()
            dobPromptDialog = com.google.common.base.Optional.absent()
        }
        if (ongoingNotificationDialog.isPresent() && ongoingNotificationDialog.get().isAdded) {
            ongoingNotificationDialog.get().dismiss()
            ongoingNotificationDialog = com.google.common.base.Optional.absent()
        }
        if (rateDialog.isPresent() && rateDialog.get().isShowing) {
            rateDialog.get().dismiss()
            rateDialog = com.google.common.base.Optional.absent()
        }
        if (feedbackDialog.isPresent() && feedbackDialog.get().isAdded) {
            feedbackDialog.get().dismiss()
            feedbackDialog = com.google.common.base.Optional.absent()
        }
        if (termsDialog.isPresent() && termsDialog.get().isShowing) {
            termsDialog.get().dismiss()
            termsDialog = com.google.common.base.Optional.absent()
        }
        if (pendingInviteTask != null) {
            pendingInviteTask!!.stop()
            pendingInviteTask = null
        }
        // Clears the drawer list's views, stops the adapter's updates and recycles the header
        // avatar before nulling the header and the list; later code that reads drawerItemsList
        // therefore sees null.
        if (drawerItemsList != null) {
            drawerItemsList!!.removeAllViewsInLayout()
            if (drawerItemsList!!.adapter is DrawerAdapter) {
                val adapter = drawerItemsList!!.adapter as DrawerAdapter
                adapter.stopUpdates()
                if (adapter.headerView != null) {
                    adapter.headerView.avatar.recycle()
                    adapter.headerView = null
                }
            }
            drawerItemsList = null
        }
        if (profileMonitor != null) {
            profileMonitor!!.stop()
        }
        if (contactsMonitor != null) {
            contactsMonitor!!.stop()
        }
        if (stickerRevalidateMonitor != null) {
            if (stickerRevalidateMonitor!!.running) {
                stickerRevalidateMonitor!!.stop()
            }
            stickerRevalidateMonitor = null
        }
        permissionRequestCount = 0
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache()
        // Stops the chat list ad prefetch, refresh and fetch tasks and the mediator held on the
        // session model, and cancels the cool-off timer. onCreate reschedules that timer only
        // while a cool-off is still running.
        val chatListAds = Alaskaki.getSessionModel().prefetcher
        if (chatListAds.prefetchAdsTask != null) {
            chatListAds.prefetchAdsTask.stop()
        }
        if (chatListAds.mediator != null) {
            chatListAds.mediator.stopMonitoring()
        }
        if (chatListAds.refreshAdsTask != null) {
            chatListAds.refreshAdsTask.stop()
        }
        if (chatListAds.fetchAdsTask != null) {
            chatListAds.fetchAdsTask.stop()
        }
        chatListAds.cancelCoolOffTimer()
        Logger.debug("ChatList ads - Disabled chatList ads monitors.")
        val sessionModel = Alaskaki.getSessionModel()
        // The prefetch helper's renderer is stopped and its link dropped before the session model
        // forgets it, so onResume and onPause skip the helper until something sets it again.
        if (sessionModel.prefetchHelper != null) {
            val timer = sessionModel.prefetchHelper
            timer.renderer?.stop()
            timer.link = null
            sessionModel.prefetchHelper = null
        }
        if (storeManager != null) {
            storeManager!!.stop()
        }
        if (Alaskaki.getSessionModel().prefetchHelper != null) {
            val adHelper = Alaskaki.getSessionModel().prefetchHelper
        }
    }

    /**
     * syncState runs here, after onRestoreInstanceState may have reopened the drawer, so the
     * toggle matches the drawer state; drawerToggle comes from onCreate.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle!!.syncState()

        // All calls through zzaue share one try, so any exception is logged and sent to
        // Crashlytics instead of breaking onPostCreate, and a failure skips the calls after it.
        try {
            val userProperties = zzaue.a(this).g
            userProperties.a("device_api_level", Build.VERSION.SDK_INT.toString())
            userProperties.a("device_os_version", Build.VERSION.RELEASE)
            userProperties.a("device_manufacturer", Build.MANUFACTURER)
            userProperties.a("device_brand", Build.BRAND)
            userProperties.a("device_model", Build.MODEL)
            userProperties.a("device_serial", Build.SERIAL)
            userProperties.a("device_pin", Alaskaki.getDataModel().localPin)
        } catch (e: Exception) {
            Logger.error(e, "Exception thrown while added Firebase User Properties.")
            Crashlytics.log("Exception thrown while added Firebase User Properties.")
            Crashlytics.logException(e)
        }

        try {
            // Crashlytics gets the local PIN as the user name and Build.SERIAL as a custom key;
            // failures are reported the same way as above.
            Crashlytics.setUserName(Alaskaki.getDataModel().localPin)
            Crashlytics.setString("device_serial", Build.SERIAL)
        } catch (e: Exception) {
            Logger.error(e, "Exception thrown while adding Crashlytics User Properties.")
            Crashlytics.log("Exception thrown while adding Crashlytics User Properties.")
            Crashlytics.logException(e)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The toggle must see configuration changes to keep its drawer state in sync; drawerToggle
        // is created in onCreate.
        drawerToggle!!.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        val mgr = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val megabytes = mgr.memoryClass
        val largeMegabytes = mgr.largeMemoryClass
        Logger.infoWithClass("normalMemorySize in MB $megabytes", MainActivity::class.java)
        Logger.infoWithClass("largeMemorySize in MB $largeMegabytes", MainActivity::class.java)
        Logger.infoWithClass("max memory in bytes " + Runtime.getRuntime().maxMemory(), MainActivity::class.java)
        Alaskaki.getSessionModel().refreshAds()
        restarted = false
        setExitTransition()
        // Enables the single rate prompt for this instance; rateAppMonitor clears it when it shows
        // the dialog.
        rateDialogReady = true
        setContentView(R.layout.activity_main)
        // Must follow setContentView, because it looks up R.id.IKLAN in the inflated layout.
        showInstallSponsorAd()

        val toolbar = findViewById<View>(R.id.main_toolbar) as Toolbar

        // Picks the background call by API level: setBackgroundColor on KitKat and later,
        // setBackground on Jelly Bean, and the older setBackgroundDrawable below that.
        if (UiUtils.isKitKatOrLater()) {
            toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.toolbar_color))
        } else if (UiUtils.isJellyBeanOrLater()) {
            toolbar.setBackground(ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.toolbar_color)))
        } else {
            toolbar.setBackgroundDrawable(ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.toolbar_color)))
        }
        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.setOverflowIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_light_more))

        setupToolbar(toolbar, resources.getString(R.string.app_name), true, true)

        // Handle left drawer items
        drawerItemsList = findViewById<View>(R.id.drawer_items_list) as ListView?
        leftDrawer = findViewById<View>(R.id.left_drawer)
        // The adapter must be set before the monitors run, because channelsTabUpdater and onResume
        // cast drawerItemsList's adapter to DrawerAdapter.
        val adapter = DrawerAdapter(this)
        drawerItemsList!!.setAdapter(adapter)
        drawerItemsList!!.setOnItemClickListener(DrawerItemClickListener(this))

        drawerLayout = findViewById<View>(R.id.main_drawer) as BBMDrawerLayout?
        drawerLayout!!.interceptListener = TooltipInterceptListener(this)

        // The drawer indicator is turned off so the home-as-up drawable set next is what shows,
        // and its taps go to DrawerToggleClickListener. Adding the toggle as a drawer listener
        // still lets it follow drawer slides.
        drawerToggle = MainDrawerToggle(this, this, drawerLayout!!, toolbar)
        val toggle = drawerToggle!!
        // turn the drawer indicator off
        toggle.isDrawerIndicatorEnabled = false
        drawerToggle!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_light_menu))
        drawerIndicatorShown = false
        drawerToggle!!.setToolbarNavigationClickListener(DrawerToggleClickListener(this))
        drawerLayout!!.addDrawerListener(toggle)

        toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.toolbar_color))
        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.setOverflowIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_light_more))

        if (UiUtils.isLollipopOrLater()) {
            val decorWindow = window
            if (decorWindow != null) {
                // Lays content out behind the status bar. On these versions the header overlay
                // below is sized to the status bar height to fill that strip.
                decorWindow.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }

        StatusBarDarkModeHelper.applyDarkStatusBar(this)

        if (UiUtils.isLollipopOrLater()) {
            drawerLayout!!.setStatusBarBackground(R.color.primaryColor)

            // status_bar_height is looked up by name in the platform's resources. A missing id or
            // a height of 0 leaves the overlay's layout as it was.
            val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
            if (height > 0) {
                val headerOverlay = findViewById<View>(R.id.header_overlay)
                val layoutParams = headerOverlay.layoutParams
                layoutParams.height = height
                headerOverlay.layoutParams = layoutParams
            }
        } else {
            findViewById<View>(R.id.new_status_bar).visibility = View.GONE
            findViewById<View>(R.id.header_overlay).visibility = View.GONE
        }
        startupPageFirst = false
        if (intent != null) {
            // An intent without the extra counts as coming from startup, because the default here
            // is true.
            startupPageFirst = intent.getBooleanExtra(FROM_STARTUP, true)
        }

        // A fresh start creates and commits the fragment. After recreation the existing fragment
        // is found by tag, and a non-empty saved tab page stops the startup tab choice in onStart.
        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            mainFragment = MainFragment()
            ft.replace(R.id.content_frame, mainFragment!!, "bbm_main_frag")
            ft.commit()
        } else {
            cameraFileUri = savedInstanceState.getParcelable<Uri>("cameraFileUri")
            mainFragment = supportFragmentManager.findFragmentByTag("bbm_main_frag") as MainFragment?
            savedTabPage = savedInstanceState.getString("BBMCurrentTabPage", "")
            if (!TextUtils.isEmpty(savedTabPage)) {
                startupPageFirst = false
            }
        }
        // Registers this activity for onEvent callbacks. nameDialogMonitor is started only here
        // and in the terms confirmation, and onPause stops it if it is running.
        Alaskaki.getDataModel().setListener(this)
        nameDialogMonitor.start()

        if (!Alaskaki.getSetupConfig().hasInstallAttribution()) {
            Alaskaki.getSessionModel().requestAttributionInstall()
        }

        val sessionModel = Alaskaki.getSessionModel()
        val newInstallFlag = Alaskaki.getSetupConfig().isNewInstall()
        // markRegistrationAttribution is written before the request is built, so the registration
        // attribution is attempted at most once, even if the request later fails.
        if (Alaskaki.getSetupConfig().hasRegistrationAttribution()) {
            Logger.info("Attribution Registration request already sent")
        } else {
            Alaskaki.getSetupConfig().markRegistrationAttribution()
            sessionModel.registrationTask = sessionModel.RegistrationTask()
            sessionModel.registrationTask!!.isNewUser = newInstallFlag
            sessionModel.registrationIpCallback = sessionModel.PublicIpListener()
            var publicIp: Int
            try {
                // A non-negative result does not run the task here; registrationTask and
                // registrationIpCallback stay on the session model.
                publicIp = Platform.getPublicIp(sessionModel.registrationIpCallback)
            } catch (e: Exception) {
                Logger.error(e, "Attribution Registration request cannot get public ip")
                publicIp = -1
            }
            // without a public ip the request is sent anyway
            if (publicIp < 0) {
                sessionModel.registrationTask!!.execute()
            }
        }

        Alaskaki.getEventTracker()!!.startAppTimer()

        // initialSyncDone is a companion flag, so only the first MainActivity in the process
        // starts this monitor.
        if (!initialSyncDone) {
            initialSyncMonitor.start()
        }

        // The !! holds because the field is non-null until the monitor finishes or onDestroy
        // clears it.
        stickerRevalidateMonitor!!.start()

        val chatListAds = Alaskaki.getSessionModel().prefetcher
        Logger.debug("ChatList ads - Enable chatList ads monitors.")
        // Resumes the ad cool-off only when its end time is still ahead and coolOff is not already
        // set. For example, coolOffEnd 30 s ahead gives a positive difference and the timer is
        // rescheduled, while an end time in the past does nothing.
        if (chatListAds.coolOffEnd - System.currentTimeMillis() > 0L && !chatListAds.coolOff.get()) {
            chatListAds.ensureMediator()
            chatListAds.rescheduleCoolOffTimer()
        }

        ContactsSyncHelper.initialize()

        // A SecurityException from starting AssetSharingService is logged and rethrown, except on
        // devices that UiUtils.isOppoDevice reports, where it is only logged.
        try {
            startService(Intent(this, AssetSharingService::class.java))
        } catch (se: SecurityException) {
            Logger.error("Unable to start asset sharing service with cause : " + se)
            if (!UiUtils.isOppoDevice()) {
                throw se
            }
        }

        // Restores a saved desktop token only when BuildChannel.BETA.value equals "prod" and the
        // token is non-empty.
        if ("prod" == BuildChannel.BETA.value) {
            val token = DesktopState.getSavedToken()
            if (!token.isEmpty()) {
                DesktopState.updateToken(token)
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        val intent = intent
        // All intent handling here is skipped once the app's notificationSplashShown flag is set,
        // or when there is no intent.
        if (!Alaskaki.getInstance()!!.notificationSplashShown && intent != null) {
            if (intent.hasExtra("com.norvanor.setup_notification")) {
                Logger.debug("MainActivity.OnStart: launched from setup notification, setting flag to avoid displaying notification again")
                Alaskaki.getNotificationManager()!!.clearBbmSetup()
            }
            if (intent.action != null) {
                // Later onStart calls see the emptied, non-null action. handleIntentAction ignores
                // it, and because it is non-null the active_section branch does not run either.
                handleIntentAction(intent)
                // Clear the action so the same intent is not handled again
                intent.action = ""
            } else if (intent.hasExtra("active_section")) {
                Alaskaki.getNotificationManager()!!.clearSigninNotice()
                onSlideMenuItemSelected(intent.getIntExtra("active_section", R.id.slide_menu_item_main_chats))
            }
            // With startupPageFirst, the tab choice waits for data through initialPageMonitor,
            // which onPause stops if it is still running. Otherwise a saved page reselects the
            // fragment's current position, unless the activity came back through onRestart.
            if (startupPageFirst) {
                Logger.debug("MainActivity.OnStart: Determine first page to display")
                initialPageMonitor.start()
            } else if (savedTabPage != null && !restarted) {
                Logger.debug("MainActivity.OnStart: Initialize previous page = $savedTabPage")

                try {
                    mainFragment!!.selectTab(mainFragment!!.bottomNavigation!!.currentPosition)
                } catch (e: NumberFormatException) {
                    Logger.error("MainActivity.OnStart: Invalid saved page number")
                }
            }

            // Only for a launch from startup, and only until the date-of-birth check is done.
            if (intent.getBooleanExtra(FROM_STARTUP, false) && !dobMonitorDone) {
                // Resetting the state to MAYBE makes dateOfBirthValidationMonitor wait for the
                // reply to the request sent next, instead of acting on a YES already held.
                Alaskaki.getDataModel().getGlobal("dateOfBirthValidationState").state = TriState.MAYBE
                val settings = ArrayList<JSONObject>()
                try {
                    val settingRequest = JSONObject()
                    settingRequest.put("name", "dateOfBirthValidationState")
                    settings.add(settingRequest)
                } catch (e: JSONException) {
                    Logger.error("BbmdsModel: sendDoBValidationStateRequest: Error constructing JSONObject: " + e)
                }

                val cr = BbmdsModel.DefaultModel.requestListElements(settings, "global")
                Alaskaki.getDataModel().sendRequest(cr)
                dateOfBirthValidationMonitor.start()
            }
        }
    }

    /**
     * The answer to the web access token request that setListener sends: (cookie, webToken, error).
     */
    override fun onEvent(cookie: String, webToken: String, error: String) {
        // An empty error string counts as success; either way the result is only logged.
        if (!TextUtils.isEmpty(error)) {
            Logger.warn("MainActivity: web access token request " + cookie + " failed: " + error)
        } else {
            Logger.debug("MainActivity: web access token received for request " + cookie)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // onStart reads this to skip reselecting the saved tab after the activity returns from the
        // stopped state.
        restarted = true
    }

    /**
     * Starts the activity and then closes the drawer; it needs onCreate to have set drawerLayout
     * and leftDrawer.
     */
    fun openActivity(activityClass: Class<*>) {
        startActivity(Intent(this, activityClass))
        drawerLayout!!.closeDrawer(leftDrawer!!)
    }

    private fun handleIntentAction(intent: Intent) {
        // Other actions, including the empty one that onStart leaves behind, match no branch and
        // do nothing.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
            Logger.debug("NFC: handling an nfc invite")
            // Only the first record of the first NDEF message is used. Its payload is
            // Base64-encoded with NO_WRAP into one line and sent as an Nfc invite, with the
            // "add_contact_on_tap" preference (default true) as the first argument. The contacts
            // tab is selected even when no message or record is present.
            val contents = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            if (contents != null && contents.size > 0) {
                val partMsg = contents[0] as NdefMessage
                if (partMsg.records.size > 0) {
                    val ndefRec = partMsg.records[0]
                    val encoded = String(Base64.encode(ndefRec.payload, Base64.NO_WRAP))
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    Alaskaki.getDataModel().sendRequest(
                            BbmdsModel.DefaultModel.inviteReceived(
                                    preferences.getBoolean("add_contact_on_tap", true),
                                    encoded, ApiClient.Requests.InviteReceived.Type.Nfc))
                }
            }
            selectTab(1)
        } else if (ACTION_SECTION_CHANGED == intent.action) {
            Alaskaki.getNotificationManager()!!.clearSigninNotice()
            onSlideMenuItemSelected(intent.getIntExtra("active_section", R.id.slide_menu_item_main_chats))
        } else if (ACTION_ONGOING_NOTIFICATION_EXPLANATION == intent.action) {
            // Only sets a flag; the dialog is shown by onResume, which runs after onStart.
            pendingOngoingExplanation = true
        } else if (ACTION_CREATE_CONVERSATION == intent.action) {
            ChatLauncher.openCreateConversation(this)
        } else if (ACTION_VIEW_PROFILE == intent.action) {
            openActivity(ViewProfileActivity::class.java)
        } else if (ACTION_VIEW_ME == intent.action) {
            selectTab(4)
        }
    }

    /**
     * setIntent is not called, so getIntent still returns the launching intent for onStart and
     * onWindowFocusChanged. API intents come first: a plain action is handled only when
     * handleApiIntent finds no "apiAction" extra.
     */
    override fun onNewIntent(intent: Intent?) {
        Logger.infoWithClass("onNewIntent", javaClass)
        if (intent != null && !handleApiIntent(intent) && intent.action != null) {
            handleIntentAction(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        Logger.debug("MainActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " +
                PermissionUtils.describeGrantResults(permissions, grantResults))
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty permission and result arrays end the handling after a warning.
        if (permissions.size == 0 && grantResults.size == 0) {
            Logger.warn("empty permissions and/or grantResults")
            return
        }
        // Contacts sync starts at most once per call: the loop breaks at the first READ_CONTACTS
        // or WRITE_CONTACTS entry, and only when every result was granted.
        for (i in permissions.indices) {
            if (PermissionUtils.allGranted(grantResults) && (android.Manifest.permission.WRITE_CONTACTS == permissions[i] || android.Manifest.permission.READ_CONTACTS == permissions[i])) {
                Logger.debug("Permission " + permissions[i] + " is now granted, will init ContactsSyncManager")
                ContactsSyncHelper.initialize()
                break
            }
        }
        val granted = PermissionUtils.allGranted(grantResults)
        // Codes 13 and 14 copy sound files after a grant, and onResume asks with 14 for storage.
        // Codes 17 and 18 resume services after a grant, and a denial of 18 sets the
        // showWriteCalendarRationale preference. Codes 15 and 16 show the contacts rationale on
        // denial and allow uploads on a grant. Code 36, used by the SMS invite item, shows the SMS
        // rationale on denial.
        when (requestCode) {
            13, 14 -> if (granted) {
                UiUtils.scheduleSoundFileCopy(Alaskaki.getInstance()!!.applicationContext)
            } else {
                Logger.warn("User has denied the required permission: " + permissions[0])
            }
            17, 18 -> {
                if (granted) {
                    Logger.debug("initializing Group Calendar")
                    Alaskaki.getInstance()!!.resumeServices()
                }
                if (requestCode == 18 && !granted) {
                    Logger.warn("User has continued to denied the required permission: " + permissions[0])
                    Alaskaki.getDefaultPreferences().edit().putBoolean("showWriteCalendarRationale", true).apply()
                }
            }
            15, 16 -> if (!granted) {
                Logger.warn("User has continued to denied the required permission: " + permissions[0])
                PermissionUtils.showPermissionRationale(this, android.Manifest.permission.READ_CONTACTS, R.string.rationale_read_contacts_denied)
            } else {
                Alaskaki.getInstance()
                Alaskaki.setIcebergUploadAllowed(true)
            }
            // A grant retries the capture. On denial, 23 shows the camera rationale and 29 the
            // external storage rationale.
            23, 29 -> if (granted) {
                // cameraRequestCode is set by prepareCameraCapture. 0 means the grant arrived with
                // no capture requested in this instance, and that case is only logged.
                if (cameraRequestCode > 0) {
                    prepareCameraCapture(cameraRequestCode)
                } else {
                    Logger.error("MainActivity: invalid camera request code=%d", cameraRequestCode)
                }
            } else {
                if (requestCode == 23) {
                    PermissionUtils.showPermissionRationale(this, android.Manifest.permission.CAMERA, R.string.rationale_camera_denied)
                } else {
                    PermissionUtils.showPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.rationale_write_external_storage_denied)
                }
            }
            36 -> if (!granted) {
                PermissionUtils.showPermissionRationale(this, android.Manifest.permission.SEND_SMS, R.string.rationale_sms_invite_denied)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // setNowPlaying(false) is sent only when no music is playing; active music leaves the
        // stored state alone.
        if (!(getSystemService(Context.AUDIO_SERVICE) as AudioManager).isMusicActive) {
            Alaskaki.getDataModel().setNowPlaying(false)
        }
        // The prefetch helper is marked ready here, and onPause marks it not ready and stops its
        // renderer.
        if (Alaskaki.getSessionModel().prefetchHelper != null) {
            Alaskaki.getSessionModel().prefetchHelper.ready = true
            Alaskaki.getSessionModel().refreshAds()
        }
        // accountStateUpdater, channelsTabUpdater, rateAppMonitor, groupInviteUpdater,
        // tabSelectionUpdater and badgeUpdater are stopped again in onPause.
        accountStateUpdater.start()
        channelsTabUpdater.start()
        rateAppMonitor.start()
        groupInviteUpdater.start()
        tabSelectionUpdater.start()
        virtualGoodsMonitor.start()
        Alaskaki.getNotificationManager()!!.clearSigninNotice()
        Alaskaki.getDataModel().presenceModel.reportLocation()
        Alaskaki.getSessionModel().refreshAds()
        badgeUpdater.start()
        // Paired with stopUpdates in onPause; the type check also covers the null list left by
        // onDestroy.
        if (drawerItemsList != null && drawerItemsList!!.adapter is DrawerAdapter) {
            (drawerItemsList!!.adapter as DrawerAdapter).startUpdates()
        }
        // Shown only when the intent asked for it, setup config still wants it and no dialog is
        // held yet. The OK button goes to OngoingNotificationClickListener, and the dialog cannot
        // be cancelled otherwise.
        if (pendingOngoingExplanation && Alaskaki.getSetupConfig().shouldShowOngoingNotificationExplanation() && !ongoingNotificationDialog.isPresent()) {
            val dialog = InfoDialog.newInstance(false)
            val configured = dialog.setTitle(R.string.app_name)
                    .setMessage(R.string.overlay_bbm_ongoing_notification_reason)
            configured.isCancelable = false
            configured.setPositiveText(R.string.ok).positiveListener = OngoingNotificationClickListener(this)
            ongoingNotificationDialog = com.google.common.base.Optional.of(dialog)
            if (ongoingNotificationDialog.isPresent() && !isFinishing) {
                ongoingNotificationDialog.get().showDialog(this)
            }
        }
        if (UiUtils.isMarshmallowOrLater()) {
            // Refreshed before permissionMonitor starts, so the monitor reads a value computed for
            // this resume; onPause disposes both.
            hasCalendarItems.refresh()
            Logger.debug("calling mPermissionMonitor.activate")
            permissionMonitor.start()
            // A true result from requestPermissionWithRationale leads straight to the sound file
            // copy, and each other result adds 1. Pass 1 (count 0) and pass 2 (count 1) ask; from
            // pass 3 (count 2) the request is skipped and the count keeps rising. onDestroy resets
            // it.
            if (permissionRequestCount < 2 && PermissionUtils.requestPermissionWithRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 14, R.string.rationale_write_external_storage)) {
                UiUtils.scheduleSoundFileCopy(Alaskaki.getInstance()!!.applicationContext)
            } else {
                permissionRequestCount++
            }
            Alaskaki.getInstance()!!.startBrirotoIfPermitted()
        } else {
            // Before Marshmallow no runtime permission is needed, so the sound files are copied
            // directly.
            UiUtils.scheduleSoundFileCopy(Alaskaki.getInstance()!!.applicationContext)
        }
        bbmdsModel.refreshVisible()
        if (ThresholdCheck.isBelowThreshold()) {
            if (!termsDialog.isPresent()) {
                // Built once and kept in termsDialog, so later resumes only show it again if it
                // isn't showing. Confirming records acceptance, restarts nameDialogMonitor and
                // rateAppMonitor if onPause stopped them, and refreshes termsAcceptedState so code
                // reading it sees the new value.
                termsDialog = com.google.common.base.Optional.of(TermsUpdateDialog(this, object : TermsUpdateDialog.TermsCallback {
                    override fun onConfirm() {
                        Logger.info("MainActivity: User accepted Terms And Privacy Policy version: 3")
                        Alaskaki.getSetupConfig().markTermsAndPrivacyUpdateAccepted()
                        if (!nameDialogMonitor.running) {
                            nameDialogMonitor.start()
                        }
                        if (!rateAppMonitor.running) {
                            rateAppMonitor.start()
                        }
                        termsAcceptedState.refresh()
                    }
                }))
            }
            if (!termsDialog.get().isShowing) {
                termsDialog.get().show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The ad helper stops rendering and stays not ready until onResume marks it ready again.
        if (Alaskaki.getSessionModel().prefetchHelper != null) {
            val adHelper = Alaskaki.getSessionModel().prefetchHelper
            adHelper.ready = false
            if (adHelper.renderer != null) {
                adHelper.renderer.stop()
            }
        }
        accountStateUpdater.stop()
        if (pendingInviteTask != null) {
            pendingInviteTask!!.stop()
        }
        channelsTabUpdater.stop()
        if (initialPageMonitor.running) {
            initialPageMonitor.stop()
        }
        badgeUpdater.stop()
        if (drawerItemsList != null && drawerItemsList!!.adapter is DrawerAdapter) {
            (drawerItemsList!!.adapter as DrawerAdapter).stopUpdates()
        }
        tabSelectionUpdater.stop()
        groupInviteUpdater.stop()
        UiUtils.hideSoftKeyboard(this)
        // Interrupting the date-of-birth check still marks it done, so onStart does not request
        // the setting again in this instance.
        if (dateOfBirthValidationMonitor.running) {
            dobMonitorDone = true
            dateOfBirthValidationMonitor.stop()
        }
        if (storeManager != null) {
            storeManager!!.stop()
        }
        // These two mirror the Marshmallow-only start and refresh in onResume.
        if (UiUtils.isMarshmallowOrLater()) {
            permissionMonitor.stop()
            hasCalendarItems.dispose()
        }
        if (nameDialogMonitor.running) {
            nameDialogMonitor.stop()
        }
        if (rateAppMonitor.running) {
            rateAppMonitor.stop()
        }
    }

    /**
     * Dismisses and forgets the first-time avatar dialog once an avatar has been applied; does
     * nothing when no dialog is held.
     */
    private fun dismissNameDialog() {
        if (nameDialog.isPresent()) {
            nameDialog.get().dismiss()
            nameDialog = com.google.common.base.Optional.absent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled. Most branches read data with !!, so an OK result
        // without data throws for them.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A search result either moves on to the cloud directory search with the given
                // text or is passed to ChatLauncher.
                0 -> if (data!!.getBooleanExtra("com.norvanor.result.show.cloud.ds.search", false)) {
                    startCloudSearch(data.getStringExtra("com.norvanor.result.cloud.ds.search.text"))
                } else {
                    ChatLauncher.handleSearchResult(this, data)
                }
                // Checked in order: start group chat, cloud search, invites tab, and otherwise the
                // ordinary start-chat handling.
                ChatLauncher.START_CHAT_REQUEST -> if (data!!.getBooleanExtra("start_chat_start_group_chat", false)) {
                    openActivity(StartGroupChatActivity::class.java)
                } else if (data.getBooleanExtra("com.norvanor.result.show.cloud.ds.search", false)) {
                    startCloudSearch(data.getStringExtra("com.norvanor.result.cloud.ds.search.text"))
                } else if (data.getBooleanExtra("com.norvanor.result.show.invites.tab", false)) {
                    openActivity(InvitesActivity::class.java)
                } else {
                    ChatLauncher.handleStartChatResult(this, data)
                }
                2 -> InviteHelper.getInstance(applicationContext).handleContactBarcodeResult(data!!, this)
                3 -> InviteHelper.handleGroupScan(data)
                4 -> InviteHelper.handleScannedCode(data!!.getStringExtra(SCAN_RESULT), this)
                5 -> {
                    // -1 stands for a missing category id. The change request is sent only with a
                    // real id and the selected contact URIs present.
                    val categoryId = data!!.getLongExtra("com.norvanor.selectedcategoryid", -1L)
                    if (categoryId != -1L && data.hasExtra("com.norvanor.selectedcontactsuris")) {
                        val resultUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris")
                        Alaskaki.getDataModel().sendRequest(
                                BbmdsModel.DefaultModel.requestChangeCategory(resultUris, categoryId))
                    }
                }
                // Needs group URIs plus contact URIs or PINs. PendingInviteTask sends the invites
                // once each group and contact exists; onPause and onDestroy stop it.
                6 -> if (data!!.hasExtra("com.norvanor.selectedgroupuri") &&
                        (data.hasExtra("com.norvanor.selecteduris") || data.hasExtra("com.norvanor.selectedpins"))) {
                    val groupUris = data.getStringArrayListExtra("com.norvanor.selectedgroupuri")
                    val contactUris = data.getStringArrayListExtra("com.norvanor.selecteduris")
                    val contactPins = data.getStringArrayListExtra("com.norvanor.selectedpins")
                    pendingInviteTask = PendingInviteTask(groupUris, contactUris, contactPins)
                    pendingInviteTask!!.start()
                }
                // Only the first parsed user is used, and an empty list does nothing.
                SELECT_CLOUD_DS_USER_REQUEST -> {
                    val extras = data!!.extras
                    if (extras != null) {
                        val users = CloudUserParser.toUsers(CloudUserParser.parse(
                                extras.getString("com.norvanor.selectedCloudDSUsers")))
                        if (users.size > 0) {
                            val selectedUser = users[0]
                            ConditionalMonitor.startWatching(CloudUserSelectTask(selectedUser, this))
                        }
                    }
                }
                // The picked image is copied to a temporary file, with cameraFileUri passed along,
                // and then applied as the avatar.
                20, 21 -> handleCameraResult(UiUtils.copyGalleryImageToTemp(data, cameraFileUri))
                // Takes a Bitmap from the "data" extra, writes it as a JPEG to the transfer dir as
                // <localPin>.jpg and starts the avatar change service with that path. Any
                // exception is logged and leaves the name dialog open. handleCameraResult hands 22
                // to AvatarUtils.applyAvatar.
                22 -> {
                    val extras = data!!.extras
                    if (extras != null) {
                        val bitmap = extras.getParcelable<Bitmap>("data")
                        try {
                            val toFilePath = FileTransferUtil.getTransferDir(this).path + File.separator +
                                    Alaskaki.getDataModel().localPin + ".jpg"
                            ImageUtil.compressJpegImage(bitmap, toFilePath, false)
                            startService(createChangeAvatarIntent(this, toFilePath))
                            dismissNameDialog()
                        } catch (e: Exception) {
                            Logger.error(e)
                        }
                    }
                }
                23 -> startCrop(UiUtils.copyGalleryImageToTemp(data, cameraFileUri))
                // A non-empty pendingPhotoPath sets photoPending. The remote config flag decides
                // whether the fragment's tooltipDismissed flag is raised.
                REQUEST_POST_PICTURE -> {
                    if (!TextUtils.isEmpty(pendingPhotoPath) && !photoPending) {
                        photoPending = true
                    }
                    if (RemoteConfig.getInstance().getBoolean("enable_feeds_picture_post_scroll_to_top")) {
                        mainFragment!!.tooltipDismissed = true
                    }
                }
                25 -> handleCameraResult(UiUtils.getSingleSelectedFileUri(data))
                26 -> startCrop(UiUtils.getSingleSelectedFileUri(data))
                100 -> ChannelUtil.handleSharedPostResult(this, data!!)
                // 1000 is the request code that showInviteMenu passes to startBarcodeScan.
                1000 -> InviteHelper.getInstance(applicationContext).handleBarcodeResult(data, this)
                10033 -> {
                    val intentData = data!!.getStringExtra(SCAN_RESULT)
                    if (!intentData.isEmpty() && intentData.substring(0, 5).equals("")) {
                        Log.i("", "")
                        DesktopState.updateToken(intentData)
                    }
                }
            }
        }
    }

    /**
     * A non-null Uri goes to the post-picture screen with REQUEST_POST_PICTURE and
     * pendingPhotoPath; a null Uri is ignored.
     */
    private fun startCrop(uri: Uri?) {
        if (uri != null) {
            UiUtils.launchDirectlyPostPicture(this, uri, REQUEST_POST_PICTURE, pendingPhotoPath)
        }
    }

    /**
     * A null Uri does nothing. applyAvatar gets 22 so its result returns to the 22 branch, and a
     * true return dismisses the name dialog at once. An IOException is only logged.
     */
    private fun handleCameraResult(uri: Uri?) {
        try {
            if (uri != null && AvatarUtils.applyAvatar(this, 22, uri, false)) {
                dismissNameDialog()
            }
        } catch (e: IOException) {
            Logger.error(e)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Reopen the drawer if it was open
        if (savedInstanceState.getBoolean("BBMDrawerState") && drawerLayout != null && leftDrawer != null) {
            drawerLayout!!.openDrawer(leftDrawer!!)
        }
    }

    /**
     * Stores the camera Uri, the current bottom tab position as text and whether the left drawer
     * is open. onCreate reads the first two and onRestoreInstanceState the third.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("cameraFileUri", cameraFileUri)
        if (mainFragment != null) {
            outState.putString("BBMCurrentTabPage", mainFragment!!.bottomNavigation!!.currentPosition.toString())
        }
        // Save the drawer state
        if (drawerLayout != null && leftDrawer != null) {
            outState.putBoolean("BBMDrawerState", drawerLayout!!.isDrawerOpen(leftDrawer!!))
        }
    }

    fun showInviteMenu() {
        InviteHelper.getInstance(this)
        // Nothing is shown once the contact limit is reached.
        if (!InviteHelper.isContactLimitReached(this)) {
            val items = ArrayList<BottomSheetItem>()
            items.add(BottomSheetItem(R.string.invite_menu_invite_barcode, R.drawable.ic_barcode_grey, object : BottomSheetItem.OnItemActionListener {

                override fun onAction() {
                    // Request code 1000 brings the scan back to the 1000 branch of
                    // onActivityResult.
                    InviteHelper.startBarcodeScan(this@MainActivity, 1000, Alaskaki.getDataModel().localUri)
                }
            }))

            items.add(BottomSheetItem(R.string.invite_menu_invite_pin, R.drawable.ic_invite_by_pin, object : BottomSheetItem.OnItemActionListener {

                override fun onAction() {
                    InviteHelper.openInvite(this@MainActivity)
                }
            }))

            items.add(BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email, object : BottomSheetItem.OnItemActionListener {

                override fun onAction() {
                    InviteHelper.getInstance(applicationContext)
                    InviteHelper.inviteByEmail(this@MainActivity)
                }
            }))

            // The SMS item appears only when InviteHelper allows SMS invites. The invite is sent
            // only if the permission check returns true, and code 36 routes the answer to
            // onRequestPermissionsResult.
            if (InviteHelper.canSendSmsInvite(this)) {
                items.add(BottomSheetItem(R.string.invite_menu_invite_sms, R.drawable.ic_invite_by_sms, object : BottomSheetItem.OnItemActionListener {

                    override fun onAction() {
                        if (PermissionUtils.requestPermissionWithRationale(this@MainActivity,
                                        android.Manifest.permission.SEND_SMS, 36, R.string.rationale_sms_invite)) {
                            InviteHelper.getInstance(applicationContext).sendSmsInvite(this@MainActivity as Context, null)
                        }
                    }
                }))
            }

            // The NFC item is offered only on devices that report the NFC system feature.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                items.add(BottomSheetItem(R.string.invite_menu_invite_nfc, R.drawable.ic_invite_nfc, object : BottomSheetItem.OnItemActionListener {

                    override fun onAction() {
                        InviteHelper.openTapToInvite(this@MainActivity)
                    }
                }))
            }

            InviteHelper.getInstance(this)
            InviteHelper.showInviteMenu(this, items)
        }
    }

    /**
     * Returns false, doing nothing, for a null intent, no extras or no "apiAction". Any present
     * action returns true, an unknown one included, which is only logged.
     */
    private fun handleApiIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val bundle = intent.extras ?: return false
        val api = bundle.getString("apiAction") ?: return false
        if ("openConversation" == api) {
            Logger.debug("received openConversation action")
            val openConversation = Intent(this, ConversationActivity::class.java)
            openConversation.putExtra("conversation_uri", bundle.getString("conversation_uri"))
            startActivity(openConversation)
        } else if ("sendMessage" == api) {
            Logger.debug("received sendMessage action")
            val message = bundle.getString("message")
            val userCustomMessage = bundle.getString("userCustomMessage")
            val appId = bundle.getString("appId")
            val appContext = bundle.getString("context")
            val token = bundle.getString("token", "")
            val outgoingClickable = bundle.getString("outgoingClickable", "")
            val incomingClickable = bundle.getString("incomingClickable", "")
            val userUri = bundle.getString("userUri")
            val userPin = bundle.getString("userPin")
            val extras = HashMap<String, String?>()
            extras.put("appId", appId)
            extras.put("appMessage", message)
            extras.put("appContext", appContext)
            extras.put("customMessage", userCustomMessage)
            extras.put("defaultText", bundle.getString("defaultText", ""))
            if (!TextUtils.isEmpty(outgoingClickable)) {
                extras.put("outgoingClickable", outgoingClickable)
            }

            if (!TextUtils.isEmpty(incomingClickable)) {
                extras.put("incomingClickable", incomingClickable)
            }

            // Without a receiver URI or PIN, the receiver is looked up from "receiverBbmId"
            // through MoneyTransferCondition and its callbacks. With one, the URI is used in
            // preference to the PIN.
            if (TextUtils.isEmpty(userUri) && TextUtils.isEmpty(userPin)) {
                val bbid = bundle.getString("receiverBbmId")
                val senderId = java.lang.Long.toString(Alaskaki.getDataModel().selfUser.regId)
                val messageStore = Alaskaki.getDataModel().messageStore
                val sendCallback = PartnerAppMonitor(this, appId, messageStore, extras)
                val checkedResult = ObservableValue("")
                val tokenCheckCallback = PartnerAppUtils.createTokenCheckCallback(checkedResult)
                val tokenCallback = ValidateInputMonitor(this, checkedResult, extras, tokenCheckCallback, sendCallback)
                ConditionalMonitor.startWatching(MoneyTransferCondition(this, bbid, extras, message,
                        userCustomMessage, appId, token, sendCallback, tokenCallback,
                        tokenCheckCallback, senderId))
            } else {
                if (!TextUtils.isEmpty(userUri)) {
                    extras.put("receiverUri", userUri)
                } else if (!TextUtils.isEmpty(userPin)) {
                    extras.put("receiverPin", userPin)
                }
                finishTpaSend(this, extras)
            }
        } else {
            Logger.error("Unknown API action attempted: %s", api)
        }

        // Removing apiAction makes a second call on the same intent return false. This matters
        // because onWindowFocusChanged calls this method on every focus change.
        intent.removeExtra("apiAction")
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the open drawer first
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout != null && leftDrawer != null && drawerLayout!!.isDrawerOpen(leftDrawer!!)) {
            drawerLayout!!.closeDrawer(leftDrawer!!)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The focus value is published before super runs. The launching intent is checked again
        // for an API action on every focus change.
        windowFocusState.setValue(hasFocus)
        super.onWindowFocusChanged(hasFocus)
        if (intent != null) {
            handleApiIntent(intent)
        }
    }

    /**
     * A code of 0 is ignored. Otherwise the code is kept for a later permission retry, and the
     * capture Uri is kept for the result and for onSaveInstanceState.
     */
    fun prepareCameraCapture(captureRequestCode: Int) {
        if (captureRequestCode != 0) {
            cameraRequestCode = captureRequestCode
            cameraFileUri = UiUtils.startImageCaptureWithFallback(this, cameraRequestCode)
        }
    }

    /**
     * True while the feeds tab is the one shown.
     */
    fun isOnFeedsTab(): Boolean {
        return mainFragment != null && mainFragment!!.currentPageName() == "feeds"
    }

    fun isScrollToTopPending(): Boolean {
        return mainFragment != null && mainFragment!!.tooltipDismissed
    }

    /**
     * A null prefill becomes an empty search text. The result returns under
     * SELECT_CLOUD_DS_USER_REQUEST with a fade-and-scale transition.
     */
    fun startCloudSearch(prefill: String?) {
        val intent = Intent(this, EnterpriseContactSearchActivity::class.java)
        intent.putExtra("search_text", prefill ?: "")
        intent.putExtra("search_mode", EnterpriseContactSearchActivity.SearchMode.CLOUD_DS_SEARCH.toString())
        intent.putExtra("include_non_activated_users", true)
        startActivityForResult(intent, SELECT_CLOUD_DS_USER_REQUEST)
        overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out)
    }

    /**
     * Sends group invites once the data is known. For each selected group it returns false while
     * the group does not exist yet or any selected contact does not exist yet. Otherwise each
     * contact's first alias and each given PIN get a PIN invite. selectedGroupUris must be
     * non-null.
     */
    private inner class PendingInviteTask(private val selectedGroupUris: ArrayList<String>?, private val selectedUris: ArrayList<String>?,
                                          private val selectedPins: ArrayList<String>?) : ConditionalMonitor() {
        private val inviteManager: InviteHelper = InviteHelper.getInstance(applicationContext)

        override fun isSatisfied(): Boolean {
            val groupIter = selectedGroupUris!!.iterator()
            while (groupIter.hasNext()) {
                val groupUri = groupIter.next()
                val gsm = Alaskaki.getUiModels().getGroup(groupUri)
                if (gsm.exists !== TriState.YES) {
                    return false
                }

                if (selectedUris != null && selectedUris.size > 0) {
                    for (uri in selectedUris) {
                        val user = Alaskaki.getDataModel().getUser(uri)
                        val userPin = ConversationText.firstAliasValue(user)
                        if (user.exists !== TriState.YES) {
                            return false
                        }
                        inviteManager.sendPinInvite(gsm.uri, gsm.name, userPin)
                    }
                }

                if (selectedPins != null && selectedPins.size > 0) {
                    for (invitePin in selectedPins) {
                        inviteManager.sendPinInvite(gsm.uri, gsm.name, invitePin)
                    }
                }
                // Each fully invited group is removed from the list that was passed in, so a later
                // check after a false return starts with the groups still left; an empty list ends
                // the task.
                groupIter.remove()
            }

            return true
        }
    }

    /**
     * initialSyncDone lives here so it outlasts a single activity instance; REQUEST_POST_PICTURE,
     * ACTION_SECTION_CHANGED and ACTION_VIEW_ME are visible to other classes.
     */
    companion object {

        const val REQUEST_POST_PICTURE = 24

        private const val SCAN_RESULT = "SCAN_RESULT"
        private const val FROM_STARTUP = "fromStartup"
        /**
         * 9 is the request code used by startCloudSearch and matched in onActivityResult.
         */
        private const val SELECT_CLOUD_DS_USER_REQUEST = 9

        private var initialSyncDone = false

        private const val ACTION_CREATE_CONVERSATION = "com.norvanor.ui.activities.action.CREATE_CONVERSATION"
        const val ACTION_SECTION_CHANGED = "com.norvanor.ui.activities.action.SECTION_CHANGED"
        private const val ACTION_ONGOING_NOTIFICATION_EXPLANATION = "showOngoingNotificationExplanation"
        private const val ACTION_VIEW_PROFILE = "com.norvanor.ui.activities.action.VIEW_PROFILE"
        const val ACTION_VIEW_ME = "com.norvanor.ui.activities.action.VIEW_ME"

        /**
         * Sends only when a user URI or PIN is present, putting receiverUri in preference to
         * receiverPin. No "valid" key is added, so finishTpaSend takes its open-with-options
         * branch, because Boolean.parseBoolean of a missing value is false.
         */
        fun sendTpaMessage(activity: BrowserActivity, extras: Bundle) {
            val messageStr = extras.getString("message")
            val customMessage = extras.getString("userCustomMessage")
            val appId = extras.getString("appId")
            val userUri = extras.getString("userUri")
            val userPin = extras.getString("userPin")
            val extraMap = HashMap<String, String?>()
            extraMap.put("appId", appId)
            extraMap.put("appMessage", messageStr)
            extraMap.put("customMessage", customMessage)
            extraMap.put("defaultText", extras.getString("defaultText", ""))
            if (!TextUtils.isEmpty(userUri) || !TextUtils.isEmpty(userPin)) {
                if (!TextUtils.isEmpty(userUri)) {
                    extraMap.put("receiverUri", userUri)
                } else if (!TextUtils.isEmpty(userPin)) {
                    extraMap.put("receiverPin", userPin)
                }
                finishTpaSend(activity, extraMap)
            }
        }

        /**
         * receiverRegId is parsed as a Long, and a missing or non-numeric value falls back to 0.
         * When "valid" is "true" (any case), a URI opens the chat and sends the partner message at
         * once, while a PIN opens the chat by PIN and sends only after the conversation lookup
         * finishes. Otherwise the whole map goes to the chat launcher, so params must really be a
         * HashMap.
         */
        internal fun finishTpaSend(context: Context, params: Map<String, String?>) {
            Logger.debug("tpa finishing up")
            val uri = params["receiverUri"]
            val pin = params["receiverPin"]
            val regId = params["receiverRegId"]
            val appId = params["appId"]
            val appMessage = params["appMessage"]
            val appContext = params["appContext"]
            val userCustomMessage = params["customMessage"]
            val incomingClickable = params["incomingClickable"]
            val outgoingClickable = params["outgoingClickable"]
            var regIdValue: Long
            try {
                regIdValue = java.lang.Long.parseLong(regId)
            } catch (e: Exception) {
                Logger.warn(e, "Tpa sendMessage handler: Invalid")
                regIdValue = 0L
            }

            if (java.lang.Boolean.parseBoolean(params["valid"])) {
                if (uri != null) {
                    ChatLauncher.openChat(context, uri)
                    PartnerAppUtils.sendTpaMessage(Alaskaki.getDataModel(),
                            appId,
                            appMessage,
                            appContext,
                            userCustomMessage,
                            uri,
                            PartnerAppUtils.buildNotificationText(context, params),
                            incomingClickable,
                            outgoingClickable,
                            ApiClient.Requests.TextMessageWithContext.Priority.None)
                } else if (pin != null) {
                    ChatLauncher.openChatByPin(context, pin, regIdValue)
                    val future = ConversationText.findConversationTokenForContact(pin)
                    // With the direct executor the listener runs on the thread that completes the
                    // future, or right away if the future is already done. The message goes to the
                    // first participant only for an existing, unblocked, unarchived conversation
                    // with participants.
                    future.addListener(Runnable {
                        try {
                            val conversation = future.get() as ChatConversation?
                            if (conversation != null && !conversation.isBlocked && !conversation.isArchived && conversation.participants.size > 0) {
                                PartnerAppUtils.sendTpaMessage(Alaskaki.getDataModel(),
                                        appId,
                                        appMessage,
                                        appContext,
                                        userCustomMessage,
                                        conversation.participants[0],
                                        PartnerAppUtils.buildNotificationText(context, params),
                                        incomingClickable,
                                        outgoingClickable,
                                        ApiClient.Requests.TextMessageWithContext.Priority.None)
                            }
                        } catch (e: InterruptedException) {
                            Logger.error(e, e.message)
                        } catch (e: ExecutionException) {
                            Logger.error(e, e.message)
                        }
                    }, com.google.common.util.concurrent.MoreExecutors.directExecutor())
                }
            } else if (!TextUtils.isEmpty(uri)) {
                ChatLauncher.openChatWithOptions(context, uri, null, null, null, null, params as HashMap<String, String?>, null, 0)
            } else if (!TextUtils.isEmpty(pin)) {
                ChatLauncher.openChatByPinWithOptions(context, pin, regIdValue, null, null, params as HashMap<String, String?>, false, null, 0)
            }
        }

        /**
         * Does nothing unless the URI is non-empty and at least one picture is given. Otherwise it
         * creates the conversation and opens it with the picture list once the URI arrives, on the
         * completing thread; exceptions from the future are logged.
         */
        fun startChatWithUri(context: Context, userUri: String?, pictureUris: Array<String>?) {
            Logger.info("Requesting chat with user %s and upload %n pictures",
                    userUri, if (pictureUris != null) pictureUris.size else 0)

            if (!TextUtils.isEmpty(userUri) && pictureUris != null && pictureUris.size > 0) {
                val token = ConversationText.createConversationForContact(userUri)
                token.addListener(Runnable {
                    try {
                        val conversationUri = token.get() as String?
                        Logger.info("Starting chat with %s -> %s", userUri, conversationUri)
                        if (!TextUtils.isEmpty(conversationUri)) {
                            openConversation(conversationUri, context, pictureUris)
                            Logger.error("open", "Conversation")
                        }
                    } catch (e: Exception) {
                        Logger.error(e)
                    }
                }, com.google.common.util.concurrent.MoreExecutors.directExecutor())
            }
        }

        /**
         * Opens ConversationActivity with the conversation URI and the picture list under
         * "image_path_upload_list"; the caller supplies the Context used to start it.
         */
        fun openConversation(conversationUri: String?, context: Context, pictureUris: Array<String>?) {
            val view = Intent(context, ConversationActivity::class.java)
            view.putExtra("conversation_uri", conversationUri)
            view.putExtra("image_path_upload_list", pictureUris)
            context.startActivity(view)
        }

        /**
         * Same as startChatWithPinOptions with regId 0, publisherPicc false and no notification
         * text.
         */
        fun startChatWithPin(context: Context, pin: String?, pictureUris: Array<String>?) {
            startChatWithPinOptions(context, pin, 0L, false, null, pictureUris)
        }

        /**
         * Same guard as startChatWithUri: an empty PIN or no pictures does nothing. The options go
         * to createConversationWithOptions, and the conversation opens once its URI is known.
         */
        fun startChatWithPinOptions(context: Context, pin: String?, regId: Long, publisherPicc: Boolean, notificationText: String?, pictureUris: Array<String>?) {
            Logger.info("Requesting chat with user pin %s and upload %n pictures",
                    pin, if (pictureUris != null) pictureUris.size else 0)

            if (!TextUtils.isEmpty(pin) && pictureUris != null && pictureUris.size > 0) {
                val token = ConversationText.createConversationWithOptions(pin, regId, publisherPicc, notificationText)
                token.addListener(Runnable {
                    try {
                        val conversationUri = token.get() as String?
                        Logger.info("Starting chat with user pin %s -> %s", pin, conversationUri)
                        if (!TextUtils.isEmpty(conversationUri)) {
                            openConversation(conversationUri, context, pictureUris)
                            Logger.error("open", "Conversation")
                        }
                    } catch (e: Exception) {
                        Logger.error(e)
                    }
                }, com.google.common.util.concurrent.MoreExecutors.directExecutor())
            }
        }
    }
}
