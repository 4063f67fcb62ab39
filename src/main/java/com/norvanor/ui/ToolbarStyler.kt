/*
 * Styles an activity's toolbar and related custom toolbars: the toolbar_color background, black
 * title and label text, back and overflow icons chosen for layout direction, and a dark status bar
 * through StatusBarDarkModeHelper. The apply*Menu methods keep the given menu and swap icons on
 * the items they find by id. applyToolbarTheme and the per-toolbar methods reuse
 * applyNavigationIcons and applyToolbarColors and end with the status bar call, so each can be
 * used alone once the views exist.
 */
package com.norvanor.ui

import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import com.norvanor.R
import com.norvanor.bali.ui.channels.ChannelsMainToolbar
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar
import com.norvanor.bali.ui.toolbar.ButtonToolbar

/**
 * Apply theme to toolbar(s) within an activity.
 *
 * [activity] activity to style.
 * [toolbar] action bar to style.
 */
class ToolbarStyler(
        val activity: AppCompatActivity,
        private val toolbar: Toolbar) : ToolbarHolder() {

    /**
     * Nothing in this class reads these menus; they are only held for callers, as plain fields.
     */
    @JvmField var primaryMenu: Menu? = null
    @JvmField var secondaryMenu: Menu? = null
    @JvmField var tertiaryMenu: Menu? = null
    @JvmField var quaternaryMenu: Menu? = null
    @JvmField var quinaryMenu: Menu? = null
    @JvmField var senaryMenu: Menu? = null
    @JvmField var septenaryMenu: Menu? = null
    @JvmField var octonaryMenu: Menu? = null
    @JvmField var nonaryMenu: Menu? = null
    @JvmField var denaryMenu: Menu? = null
    @JvmField var undenaryMenu: Menu? = null
    @JvmField var duodenaryMenu: Menu? = null
    @JvmField var tredenaryMenu: Menu? = null
    @JvmField var quattuordenaryMenu: Menu? = null
    @JvmField var quindenaryMenu: Menu? = null
    @JvmField var sexdenaryMenu: Menu? = null
    @JvmField var septendenaryMenu: Menu? = null
    @JvmField var octodenaryMenu: Menu? = null
    @JvmField var novendenaryMenu: Menu? = null

    private var inviteMenu: Menu? = null
    private var contactMenu: Menu? = null
    private var channelMenu: Menu? = null
    private var cameraMenu: Menu?= null

    /**
     * Keeps the menu and gives its camera item the camera icon; a null menu, or a menu without
     * that item, changes nothing.
     */
    fun applyCameraMenu(menu: Menu?) {
        cameraMenu = menu

        cameraMenu?.let {
            val item = it.findItem(R.id.button_camera)
            item?.setIcon(R.drawable.ic_light_camera)
        }
    }

    /**
     * Each of the three items is looked up on its own, so a menu holding only some of them still
     * gets icons for those.
     */
    fun applyChannelMenu(menu: Menu?) {
        channelMenu = menu

        channelMenu?.let {
            val item = it.findItem(R.id.button_channel_invite)
            item?.setIcon(R.drawable.ic_light_add_member)
        }
        channelMenu?.let {
            val item = it.findItem(R.id.button_channel_add_post)
            item?.setIcon(R.drawable.ic_light_add_post)
        }

        channelMenu?.let {
            val item = it.findItem(R.id.button_open_chat)
            item?.setIcon(R.drawable.ic_light_chat)
        }
    }

    /**
     * Replaces the stored contact menu; the search, done and select-all items get their icons when
     * present.
     */
    fun applyContactMenu(menu: Menu?) {
        contactMenu = menu

        contactMenu?.let {
            val item = it.findItem(R.id.menu_contact_search)
            item?.setIcon(R.drawable.ic_light_search)
        }
        contactMenu?.let {
            val item = it.findItem(R.id.menu_done)
            item?.setIcon(R.drawable.new_toolbar_done_button_icon)
        }
        contactMenu?.let {
            val item = it.findItem(R.id.menu_select_all_contact)
            item?.setIcon(R.drawable.ic_light_select_all)
        }
    }

    /**
     * The accept and ignore items of a pending invite get the done and decline icons when present.
     */
    fun applyInviteMenu(menu: Menu?) {
        inviteMenu  = menu
        inviteMenu?.let {
            val item = it.findItem(R.id.accept_pending_invite)
            item?.setIcon(R.drawable.ic_light_done)
        }
        inviteMenu?.let {
            val item = it.findItem(R.id.ignore_pending_invite)
            item?.setIcon(R.drawable.ic_light_decline)
        }
    }

    /**
     * Applies the full theme to the main toolbar: icons first, then colors, then the status bar.
     */
    fun applyToolbarTheme() {
        applyNavigationIcons()
        applyToolbarColors()
        StatusBarDarkModeHelper.applyDarkStatusBar(activity)
    }

    /**
     * Sets only the background and the title text color; icons are not touched.
     */
    fun applyToolbarColors() {
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.toolbar_color))
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.black))
    }

    fun applyNavigationIcons() {
        // The direction is read from a boolean resource, so it follows the resources chosen for
        // the current configuration; true picks the flipped back arrow.
        val isRTL = activity.resources.getBoolean(R.bool.is_right_to_left)
        val navIconResId = if (isRTL) R.drawable.flip_back_button else R.drawable.ic_light_back

        toolbar.navigationIcon = ContextCompat.getDrawable(activity, navIconResId)
        toolbar.overflowIcon = ContextCompat.getDrawable(activity, R.drawable.ic_light_more)
    }

    /**
     * With fullStyle true the toolbar gets icons and colors as in applyToolbarTheme. With false
     * only the background is set, keeping the current navigation icon and title color. The title
     * and both buttons turn black either way.
     */
    fun applyButtonToolbarStyle(buttonToolbar: ButtonToolbar, fullStyle: Boolean) {
        if(fullStyle) {
            applyNavigationIcons()
            applyToolbarColors()
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.toolbar_color))
        }
        buttonToolbar.titleView.setTextColor(ContextCompat.getColor(activity, R.color.black))
        buttonToolbar.positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.black))
        buttonToolbar.negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.black))

        val isRTL = activity.resources.getBoolean(R.bool.is_right_to_left)

        // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom, with 0
        // meaning no drawable. Left-to-right puts the done and cancel icons left of their text,
        // and right-to-left puts them on the right.
        if (!isRTL) {
            buttonToolbar.positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_toolbar_done_button_icon,
                    0,
                    0,
                    0)
            buttonToolbar.negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_toolbar_cancel_button_icon,
                    0,
                    0,
                    0)
        }
        else {
            buttonToolbar.positiveButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.new_toolbar_done_button_icon,
                    0)
            buttonToolbar.negativeButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.new_toolbar_cancel_button_icon,
                    0)
        }

        StatusBarDarkModeHelper.applyDarkStatusBar(activity)
    }

    /**
     * Adds black channel name and status message text on top of the toolbar's icons and colors.
     */
    fun applyChannelToolbarStyle(channelToolbar: ChannelsMainToolbar){
        applyNavigationIcons()
        applyToolbarColors()
        channelToolbar.channelName.setTextColor(ContextCompat.getColor(activity, R.color.black))
        channelToolbar.statusMessage.setTextColor(ContextCompat.getColor(activity, R.color.black))

        StatusBarDarkModeHelper.applyDarkStatusBar(activity)
    }

    /**
     * Works like the channel version, except the member count uses the chat list subtitle color
     * instead of black.
     */
    fun applyGroupsToolbarStyle(groupsMainToolbar: GroupsMainToolbar) {
        applyNavigationIcons()
        applyToolbarColors()
        groupsMainToolbar.barGroupName.setTextColor(ContextCompat.getColor(activity, R.color.black))
        groupsMainToolbar.memberCountView.setTextColor(ContextCompat.getColor(activity, R.color.new_chat_list_subtitle_color))

        StatusBarDarkModeHelper.applyDarkStatusBar(activity)
    }
}
