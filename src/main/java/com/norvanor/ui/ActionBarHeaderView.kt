/*
 * Builds the custom action-bar header for a conversation screen. The constructor installs a custom
 * layout on the activity's support action bar and looks up its avatar, name, status and music
 * views. It wires a tap on the header root and gives the toolbar a back icon that follows the
 * layout direction. A presenter passed to setPresenter starts right away, and onSetup stops it
 * after refreshing the remote user value. getSubtitle returns a status line built from the user's
 * last connected time, and it may also show a reinvite dialog once, whose positive button goes
 * through ReinviteClickListener.
 */
package com.norvanor.ui

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvanor.Alaskaki
import com.norvanor.phone.LocalContact
import com.norvanor.R
import com.norvanor.async.ObservableMonitor
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText
import com.norvanor.invite.InviteHelper
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.ui.activities.ConversationActivity
import com.norvanor.ui.dialogs.InfoDialog
import com.norvanor.ui.widget.ConversationHeaderKt
import com.norvanor.BbmContext
import com.google.common.base.Optional

/**
 * A [ToolbarHolder] that shows a conversation's avatar, name and status in the action bar.
 */
open class ActionBarHeaderView(mActivity: android.support.v7.app.AppCompatActivity, mConversationUri: String, config: SafeValidator, toolbar: Toolbar) : ToolbarHolder() {
    val activity: android.support.v7.app.AppCompatActivity = mActivity
    val conversationUri: String = mConversationUri
    private var config: SafeValidator
    private val toolbar: Toolbar
    /**
     * Runs first when the header root is tapped; if it is null, the tap only logs and starts the
     * remote-user monitor.
     */
    var onActionBarClick: (() -> Unit)? = null
    var menu: Menu? = null

    /**
     * Set only after the dialog is actually shown, so a missing PIN or contact leaves it false and
     * a later getSubtitle call tries again.
     */
    private var reinviteShown: Boolean = false

    private val logTag = "NewCommonHeaderView"

    var musicIcon: Optional<ImageView> = Optional.absent()
    var conversationAvatar: AvatarView
    var nameView: Optional<TextView> = Optional.absent()
    var statusView: Optional<TextView> = Optional.absent()
    private var presenter: ObservableMonitor? = null


    init {

        this.config = config
        this.toolbar = toolbar

        // Guava's Optional.get() throws IllegalStateException when the value is absent, so the
        // check below makes construction fail if the activity has no support action bar.
        actionBar = if (activity.supportActionBar != null) Optional.of(activity.supportActionBar!!) else Optional.absent()
        checkNotNull(actionBar.get())
        actionBar.get().setDisplayShowCustomEnabled(true)
        // The custom layout is set before the lookups below, which use ids from this layout.
        actionBar.get().setCustomView(R.layout.new_view_actionbar_contact_status)

        avatarView =  Optional.fromNullable(findViewById(R.id.briroto_topbar_active) as ImageView)
        conversationAvatar =  findViewById(R.id.avatar_conversation) as AvatarView
        musicIcon = Optional.fromNullable(findViewById(R.id.actionbar_music_icon) as ImageView)
        nameView = Optional.fromNullable(findViewById(R.id.actionbar_name) as TextView)
        statusView = Optional.fromNullable(findViewById(R.id.actionbar_status_message) as TextView)

        if (actionBar.isPresent) {
            // A tap calls the optional callback, logs, then starts the monitor that
            // ConversationHeaderKt returns for this header.
            findViewById(R.id.status_actionbar_root).setOnClickListener(View.OnClickListener {
                onActionBarClick?.invoke()
                Logger.info("ActionBar Clicked", BbmContext::class.java)
                ConversationHeaderKt.remoteUserMonitor(this@ActionBarHeaderView).start()
            })
        }

        // The custom view spans the bar's full
        // width.
        actionBar.get().customView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        val isRightToLeft = activity.resources.getBoolean(R.bool.is_right_to_left)
        // When the is_right_to_left resource is true, the flipped back arrow is used; the same
        // drawable serves as both the home-as-up indicator and the toolbar navigation icon.
        val navigationIconDrawable = ContextCompat.getDrawable(activity, if (isRightToLeft) R.drawable.flip_back_button else R.drawable.ic_light_back)
        actionBar.get().setHomeAsUpIndicator(navigationIconDrawable)

        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.toolbar_color))
        toolbar.navigationIcon = navigationIconDrawable
        toolbar.overflowIcon = toolbar.context.resources.getDrawable(R.drawable.ic_light_more)

    }

    // Empty hook for subclasses, given the user's URI
    open fun onUserUriChanged(userUri: String) {}

    // Empty hook for subclasses, given the title
    open fun setTitle(title: String) {}

    /**
     * Replaces the stored presenter and starts it at once; passing null clears it and starts
     * nothing.
     */
    fun setPresenter(presenter: ObservableMonitor?) {
        this.presenter = presenter
        this.presenter?.let { presenter -> presenter.start() }
    }

    /**
     * The super call comes first, then the remote user value is refreshed, then any stored
     * presenter is stopped.
     */
    override fun onSetup() {
        super.onSetup()
        ConversationHeaderKt.remoteUserValue(this).refresh()
        this.presenter?.let { presenter -> presenter.stop() }
    }

    /**
     * The returned string does not depend on the dialog branch: the formatted last connected time
     * goes into the user_status_stale format, and that result is passed to formatStatusText with
     * an empty first text.
     */
    fun getSubtitle(user: UserProfile): String {
        val context = activity

        val staleTimestamp = user.lastConnectedTime
        val subTitle = ConversationText.formatStatusText(context, "", String.format(context.getString(R.string.user_status_stale),
                ConversationText.formatTimestamp(context, staleTimestamp)))

        if (!reinviteShown && !ConversationText.isNotSelf(user.uri)) {
            // the reinvite prompt is shown only once
            val pin = ConversationText.firstAliasValue(ConversationHeaderKt.remoteUserValue(this).get())
            if (!TextUtils.isEmpty(pin)) {
                // No local contact matching the PIN means no dialog, only a debug log.
                val selectedLocalContact = ConversationText.findConversationByName(pin)
                if (selectedLocalContact != null) {
                    val anActivity: Activity = context
                    val dialog = InfoDialog.newInstance(true)

                    val userName = ConversationText.getContactDisplayStatus(context, null, user)

                    dialog.setTitle(R.string.stale_user_reinvite_title)
                    var format = anActivity.getString(R.string.stale_user_reinvite_message)
                    // The string resource is filled with the display name first and the formatted
                    // last connected time second, so its placeholders must take them in that
                    // order.
                    format = String.format(format, userName, ConversationText.formatTimestamp(context, user.lastConnectedTime))
                    dialog.setFirstInfo(format)
                    dialog.setNegativeText(R.string.cancel_narrowbutton)
                            .setPositiveText(R.string.stale_user_reinvite_title)
                            .positiveListener = ReinviteClickListener(selectedLocalContact, anActivity)

                    // The activity must be an android.support.v4.app.FragmentActivity, or this cast throws
                    // ClassCastException.
                    dialog.showDialog(anActivity as android.support.v4.app.FragmentActivity)
                    reinviteShown = true
                } else {
                    Logger.debug("$logTag local contact not found for PIN $pin")
                }
            } else {
                Logger.debug("$logTag pin not found")
            }
        }


        return subTitle
    }

    /**
     * Given a contact with phone numbers, it offers invite options with both the emails and the
     * phones; otherwise it sends an email invite to the contact's emails, or to an empty array
     * when the contact is null. The dialog is dismissed after either path.
     */
    private inner class ReinviteClickListener(private val localContact: LocalContact?, private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            Logger.info("right button clicked", ConversationActivity::class.java)
            val emails: Array<String>
            if (localContact == null) {
                emails = emptyArray()
                InviteHelper.sendEmailInvite(activity, emails)
            } else {
                emails = localContact.emails.toTypedArray()
                if (localContact.hasPhones()) {
                    InviteHelper.getInstance(Alaskaki.getInstance()).showInviteOptions(activity, false, false, false, emails, localContact.phones)
                } else {
                    InviteHelper.sendEmailInvite(activity, emails)
                }
            }
            di.dismiss()
        }
    }
}
