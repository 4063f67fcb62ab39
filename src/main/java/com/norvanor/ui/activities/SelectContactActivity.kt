/*
 * Lets the user pick one or more contacts from a searchable list that can be filtered by category,
 * and returns the picks to the caller or sends group or channel invites directly. Intent extras
 * read in onCreate set the mode flags, the excluded contacts and the protected filtering. onCreate
 * then builds allContacts (the text-filtered chat list), sourceContacts (allContacts plus
 * synthetic rows) and displayedContacts, which backs ContactAdapter. Row taps and checkbox changes
 * both go through itemClickListener, which updates the shared selectedUris and selectedPins sets,
 * the toolbar count and the done item. A typed PIN or vanity token can also start a chat; a token
 * is resolved through onMessage before a one-second timer finishes the activity.
 */
package com.norvanor.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.async.ObservableMonitor
import com.norvanor.async.Value
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.bali.ui.toolbar.SpinnerToolbar
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.CategoryContact
import com.norvanor.chat.ContactCategory
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText
import com.norvanor.d.text.DerivedList
import com.norvanor.d.text.TextFilteredList
import com.norvanor.invite.InviteHelper
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.nativeservice.ConsumerListener
import com.norvanor.nativeservice.ServiceLayerMessage
import com.norvanor.phone.ContactRecord
import com.norvanor.phone.ContactRecord.ContactType
import com.norvanor.ui.ActivityModule
import com.norvanor.ui.AvatarView
import com.norvanor.ui.MaxLengthTextWatcher
import com.norvanor.ui.ObservableValueAdapter
import com.norvanor.ui.StatusBarDarkModeHelper
import com.norvanor.ui.ToolbarStyler
import com.norvanor.ui.voice.VolumeStreamController
import com.norvanor.util.ChannelSubscriber
import com.norvanor.util.ObservableValue
import com.norvanor.util.Passphrases
import com.norvanor.util.UiHelpers
import com.norvanor.util.UiUtils
import org.json.JSONException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet

/**
 * Implements OnItemSelectedListener for the category spinner, and ConsumerListener so that
 * onMessage receives vanity PIN lookup replies while the activity is registered as a consumer.
 */
@Deprecated("")
class SelectContactActivity : BaliChildActivity(), AdapterView.OnItemSelectedListener, ConsumerListener {

    /**
     * Both modules are registered in the initializer, so they are in place before onCreate runs.
     */
    init {
        register(ActivityModule())
        register(VolumeStreamController())
    }

    internal lateinit var messageHelper: SafeValidator

    /**
     * Base list: the chat list from the data model, filtered by the search text and by the
     * visibility rules in matches. The other two lists are built from its items.
     */
    private lateinit var allContacts: TextFilteredList<ContactRecord>
    /**
     * Used by updateEmptyState and by the spinner's "all" and phone-contacts choices. It adds the
     * synthetic find-more and cloud-directory rows to allContacts.items.
     */
    private lateinit var sourceContacts: DerivedList<ContactRecord>
    /**
     * The list the adapter shows. Its compute mirrors allContacts plus the cloud-directory row,
     * but onItemSelected also overwrites its items directly when a category is picked.
     */
    private lateinit var displayedContacts: TextFilteredList<ContactRecord>

    private lateinit var contactListView: ListView
    private lateinit var startChatPinView: View
    private lateinit var startChatIcon: ImageView
    private lateinit var startChatText: TextView
    private lateinit var findPinProgress: ProgressBar

    private lateinit var contactAdapter: ContactAdapter
    private lateinit var spinnerToolbar: SpinnerToolbar
    private lateinit var titleButton: TextView
    private lateinit var selectAllItem: MenuItem
    private lateinit var toolbarHelper: ToolbarStyler

    /**
     * Mode flags are set once in onCreate from intent extras. isGroupInvite and isChannelInvite
     * are cleared again just before finishing, after the invites are sent.
     */
    private var isGroupInvite = false
    private var isChannelInvite = false
    private var forBroadcast = false
    private var forChannelPost = false
    private var showIfBusy = false
    /**
     * Read with get() inside sourceContacts.compute, which appends the find-more row while this
     * holds true.
     */
    private val showFindMore = ObservableValue(false)
    internal var isInviteQuery = false // allow search query to be actioned
    private var showStartChatFromPin = true
    /**
     * onlyOne makes any tap finish at once and hides the checkboxes. onlyMultiple blocks the
     * first-tap shortcut in itemClickListener.
     */
    private var onlyOne = false
    private var onlyMultiple = false
    /**
     * Becomes false when every contact is selected, either by selectAll or when the count reaches
     * the allContacts size. It gates the select-all menu action and the context menu.
     */
    private var canSelectAll = true

    /**
     * selectedUris holds user URIs. selectedPins holds contact.email values, used for local
     * contacts and for every contact during a group invite. Both sets are replaced when state is
     * restored, so no other code should keep a reference to the old sets.
     */
    private var selectedUris: HashSet<String> = HashSet()
    private var selectedPins: HashSet<String> = HashSet()
    /**
     * Caller-supplied bundle, copied unchanged into every OK result under the passthrough key.
     */
    private var passthroughBundle: Bundle? = null

    /**
     * 0, the default, turns protected filtering off. The values 1, 2 and 3 select the allowed,
     * preferred and active checks in isContactVisible.
     */
    private var protectedMode: Int = 0
    private var showIfProtected = false
    private var protectedDrawable: Drawable? = null
    private var showCloudDirectoryFindCoworkers: Boolean = false

    /**
     * Holds -1 when the caller passed no category; finishWithSelection echoes the value back only
     * when it is not -1.
     */
    private var selectedCategoryId: Long = 0
    /**
     * Set by checkChangeListener just before it simulates an item click, and reset at the end of
     * itemClickListener's multi-select branch. This makes a checkbox tap toggle the row instead of
     * taking the first-tap shortcut. The flag is saved and restored along with the selection sets.
     */
    @Volatile
    private var checkboxClicked = false

    /**
     * Filled in onCreate from the excluded-contacts and excluded-pins extras. isContactVisible and
     * allContacts.matches read them, so they must be ready before allContacts is built.
     */
    private lateinit var excludedContacts: MutableSet<String>
    private lateinit var excludedPins: MutableSet<String>

    /**
     * Tracks one vanity PIN lookup: handleStartChatPin seeds it, onMessage fills in label and
     * isPending, and the delayed runnable reads them.
     */
    private var vanityPinState: VanityPinResult? = null

    /**
     * Finishes with exactly one PIN. Clearing selectedPins first drops any earlier checkbox
     * choices, so the result list has a single entry.
     */
    private val finishWithPin = { pin: String ->
        val resultIntent = Intent()
        selectedPins.clear()
        selectedPins.add(pin)
        resultIntent.putStringArrayListExtra(EXTRA_SELECTED_CONTACT_PINS, ArrayList(selectedPins))
        if (passthroughBundle != null) {
            resultIntent.putExtra(EXTRA_SELECTED_CONTACT_PASSTHROUGH, passthroughBundle)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Hides the keyboard on any touch of the root or the list while a view has focus. It returns
     * false, so scrolling and item clicks still receive the event.
     */
    private val hideKeyboardTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (window != null && window.getCurrentFocus() != null) {
                UiUtils.hideSoftKeyboardAndClearFocus(this@SelectContactActivity, true)
            }
            return false
        }
    }

    /**
     * Touching the start-chat row tries to use the current query as a PIN. Returning false leaves
     * the event to the view.
     */
    private val startChatTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            handleStartChatPin()
            return false
        }
    }

    /**
     * Central selection handler for direct taps and for the taps that checkbox changes simulate.
     * It takes one of three paths: the cloud-directory row, single-choice mode, or multi-choice
     * toggling.
     */
    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val contact = contactAdapter.getItem(position) as ContactRecord?
            if (contact != null) {

                // The cloud-directory row returns the current search text, or an empty string when
                // there is no search view, so the caller can open its search screen.
                if (contact.type == ContactType.USER &&
                        TextUtils.equals(contact.user.uri, FIND_MORE_CLOUD_DS_USER_URI)) {
                    val searchText = if (searchView == null)
                        null
                    else
                        searchView!!.query.toString()
                    val intent = Intent()
                    intent.putExtra(RESULT_SHOW_CLOUD_DS_SEARCH_SCREEN, true)
                    intent.putExtra(RESULT_CLOUD_DS_SEARCH_TEXT, searchText ?: "")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else if (onlyOne) {
                    val resultIntent = Intent()
                    if (contact.type == ContactType.USER &&
                            TextUtils.equals(contact.user.uri, FIND_MORE_FAKE_USER_URI)) {
                        resultIntent.putExtra(RESULT_SHOW_INVITES_TAB, true)
                    } else if (contact.type == ContactType.USER) {
                        selectedUris.add(contact.user.uri)
                        resultIntent.putStringArrayListExtra(EXTRA_SELECTED_CONTACT_URIS, ArrayList(selectedUris))
                        if (passthroughBundle != null) {
                            resultIntent.putExtra(EXTRA_SELECTED_CONTACT_PASSTHROUGH, passthroughBundle)
                        }
                    } else {
                        selectedPins.add(contact.email)
                        resultIntent.putStringArrayListExtra(EXTRA_SELECTED_CONTACT_PINS, ArrayList(selectedPins))
                        if (passthroughBundle != null) {
                            resultIntent.putExtra(EXTRA_SELECTED_CONTACT_PASSTHROUGH, passthroughBundle)
                        }
                    }
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                } else {
                    // Parsed as (!onlyMultiple && !isGroupInvite && !forBroadcast) ||
                    // forChannelPost, and only when nothing is selected and no checkbox was
                    // involved. Example: in a plain picker, the first row tap finishes with that
                    // contact. The same tap with forBroadcast set goes to toggling instead. A
                    // channel post always takes the shortcut on the first tap.
                    if (selectedUris.size + selectedPins.size == 0 && !checkboxClicked
                            && (!onlyMultiple && !isGroupInvite && !forBroadcast || forChannelPost)) {
                        // First tap without any selection finishes right away with that contact
                        if (!isGroupInvite && contact.type != ContactType.LOCAL_CONTACT) {
                            selectedUris.add(contact.user.uri)
                        } else {
                            selectedPins.add(contact.email)
                        }
                        finishWithSelection()
                    } else {
                        // Toggles the row's activated state and syncs the checkbox without firing
                        // checkChangeListener again, which would re-enter this handler.
                        val isActivated = !view.isActivated
                        view.isActivated = isActivated
                        val viewHolder = view.tag as ContactAdapter.ContactViewHolder?
                        if (viewHolder != null) {
                            setCheckedSilently(viewHolder.checkBox, isActivated)
                        }
                        // During a group invite every contact is stored by email in selectedPins.
                        // Otherwise users go to selectedUris and local contacts to selectedPins.
                        // Removal uses the same split.
                        if (isActivated) {
                            if (!isGroupInvite && contact.type != ContactType.LOCAL_CONTACT) {
                                selectedUris.add(contact.user.uri)
                            } else {
                                selectedPins.add(contact.email)
                            }
                        } else {
                            if (!isGroupInvite && contact.type != ContactType.LOCAL_CONTACT) {
                                selectedUris.remove(contact.user.uri)
                            } else {
                                selectedPins.remove(contact.email)
                            }
                        }
                        val numSelected = selectedUris.size + selectedPins.size
                        // The protected title is used only when no PINs are selected and every
                        // selected user passes the protection-active check. The loop stops at the
                        // first user that fails.
                        var protectedActive = selectedPins.size == 0 && showIfProtected
                                && selectedUris.size > 0
                        val uris = selectedUris.iterator()
                        while (protectedActive && uris.hasNext()) {
                            protectedActive = Passphrases.isProtectionActive(Alaskaki.getDataModel().getUser(uris.next()))
                        }
                        updateTitleAndCount(currentTitle, protectedActive)

                        // Example: allContacts has 10 items and 10 are now selected, so
                        // canSelectAll becomes false. Deselecting one makes it true again.
                        canSelectAll = numSelected < allContacts.items.size
                        contactAdapter.notifyDataSetChanged()
                        val isAtLeastOneItemSelectedByUser = !selectedUris.isEmpty() || !selectedPins.isEmpty()
                        if (spinnerToolbar != null && spinnerToolbar.menu != null) {
                            updateDoneMenu(spinnerToolbar.menu)
                        }
                        // Select-all stays visible only in broadcast mode, and only while nothing
                        // is selected.
                        selectAllItem.setVisible(forBroadcast && !isAtLeastOneItemSelectedByUser)
                    }
                    // Reset here so the next direct tap is handled as a tap, not as a checkbox
                    // change.
                    checkboxClicked = false
                }
            }
        }
    }

    /**
     * The checkbox tag holds its row view, set in createView and bindView. The check change
     * becomes an item click on that row, so all selection logic stays in itemClickListener. Rows
     * not attached to a parent are skipped.
     */
    private val checkChangeListener = CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
        val parent = compoundButton.tag as View?
        if (parent != null && parent.parent != null) {
            checkboxClicked = true
            val position = contactListView.getPositionForView(parent)
            contactListView.performItemClick(parent, position, contactListView.getItemIdAtPosition(position))
        }
    }

    private var searchView: SearchView? = null
    private var currentTitle: String = ""
    private lateinit var categories: List<ContactCategory>
    private lateinit var categoryNames: ArrayList<String>

    private lateinit var categorySpinner: Spinner

    internal lateinit var query: String

    /**
     * Started in onResume and stopped in onPause. Each evaluation refreshes the empty-state views
     * and the start-chat hint.
     */
    private val categoryTask = object : ObservableMonitor() {
        override fun evaluate() {
            updateEmptyState()
            updateStartChatHint()
        }
    }

    /**
     * Builds the category spinner. Entry 0 is the "all" label, then comes one entry per category,
     * then a phone-contacts entry outside broadcast mode. With no categories the spinner is
     * hidden. Returns true once the spinner is hidden or set up, and false otherwise.
     */
    private val categoryLoader = object : ConditionalMonitor() {
        override fun isSatisfied(): Boolean {
            val chatCategories = Alaskaki.getDataModel().observeCategory()
            if (!chatCategories.isLoaded) {
                if ((chatCategories.get() as List<*>).size == 0) {
                    categorySpinner.visibility = View.GONE
                    return true
                }
                categorySpinner.visibility = View.VISIBLE
                categoryNames = ArrayList()
                categoryNames.add(0, resources.getString(R.string.update_all))
                categories = chatCategories.get() as List<ContactCategory>
                for (category in categories) {
                    categoryNames.add(ConversationText.categoryLabel(category))
                }
                if (!forBroadcast) {
                    categoryNames.add(resources.getString(R.string.outer_circle_category_phone_contacts_v1))
                }
                // The collapsed spinner view shows blank text; only the dropdown rows show labels.
                val spinnerAdapter = object : ArrayAdapter<String>(this@SelectContactActivity, R.layout.nav_spinner_item, categoryNames) {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val v = super.getView(position, convertView, parent)
                        val text = v.findViewById<TextView>(android.R.id.text1)
                        text.text = ""
                        return v
                    }
                }
                spinnerAdapter.setDropDownViewResource(R.layout.nav_spinner_dropdown_item)
                categorySpinner.adapter = spinnerAdapter
                categorySpinner.onItemSelectedListener = this@SelectContactActivity
                return true
            }
            return false
        }
    }

    /**
     * Maps spinner positions back to categoryNames. Example: 3 categories outside broadcast mode
     * give 5 names. Position 0 is all, positions 1 to 3 are categories[0] to categories[2], and
     * position 4 is phone contacts. In broadcast mode there is no phone-contacts entry, so the
     * last position is a category.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // "All" copies sourceContacts into the displayed list, so it includes the find-more and
        // cloud-directory rows. It also resets the toolbar title to the activity title.
        if (position == 0) {
            displayedContacts.items.clear()
            displayedContacts.items.addAll(sourceContacts.items)
            updateTitleAndCount(title.toString(), false)
            contactAdapter.notifyDataSetChanged()
        } else if (!forBroadcast && position == categoryNames.size - 1) {
            displayedContacts.items.clear()
            for (i in 0..sourceContacts.items.size - 1) {
                val contact = sourceContacts.get(i)
                if (contact.type == ContactType.LOCAL_CONTACT ||
                        TextUtils.equals(contact.user.uri, FIND_MORE_CLOUD_DS_USER_URI)) {
                    displayedContacts.items.add(contact)
                }
            }
            sortContacts(displayedContacts.items)
            updateTitleAndCount(resources.getString(R.string.outer_circle_category_phone_contacts_v1), false)
            contactAdapter.notifyDataSetChanged()
        } else {
            // Members are read by watching the category's contents. Each member URI is looked up,
            // filtered through isContactVisible and wrapped as a ContactRecord, then the list is
            // sorted and redrawn with the category label as title.
            val selectedCategoryText = categories[position - 1].id.toString()
            ConditionalMonitor.startWatching(object : Condition {
                override fun test(): Boolean {
                    val members = Alaskaki.getDataModel().observeCategoryContents(selectedCategoryText)
                    if (!members.isLoaded) {
                        displayedContacts.items.clear()
                        val catContacts = members.get() as List<CategoryContact>
                        for (catContact in catContacts) {
                            val bbhContact = Alaskaki.getDataModel().getUser(catContact.userUri)
                            if (isContactVisible(bbhContact)) {
                                displayedContacts.items.add(ContactRecord(bbhContact))
                            }
                        }
                        selectAllItem.setVisible(forBroadcast && displayedContacts.items.size > 0)
                        sortContacts(displayedContacts.items)
                        updateTitleAndCount(ConversationText.categoryLabel(categories[position - 1]), false)
                        contactAdapter.notifyDataSetChanged()
                        return true
                    }
                    return false
                }
            })
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * Only the checkbox flag and the two selection sets are saved; the mode flags are read again
     * from the intent in onCreate.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_CHECK_BOX_CLICKED, checkboxClicked)
        outState.putSerializable(BUNDLE_SELECTED_URIS, selectedUris)
        outState.putSerializable(BUNDLE_SELECTED_PINS, selectedPins)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        checkboxClicked = savedInstanceState.getBoolean(BUNDLE_CHECK_BOX_CLICKED)
        // The restored sets replace the fields outright, so the adapter shows the saved selection
        // on its next bind.
        selectedUris = savedInstanceState.getSerializable(BUNDLE_SELECTED_URIS) as HashSet<String>
        selectedPins = savedInstanceState.getSerializable(BUNDLE_SELECTED_PINS) as HashSet<String>
    }

    /**
     * Sets up the search view. It is expanded at once except in broadcast or protected mode,
     * collapsing it resets the category spinner to "all", and every text change re-filters
     * allContacts. selectAllItem is assigned here, so methods that use it depend on the menu
     * having been created.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            return false
        }
        menuInflater.inflate(R.menu.menu_select_contact, menu)
        toolbarHelper.applyContactMenu(menu)

        if (menu.findItem(R.id.menu_contact_search) != null) {
            val searchMenuItem = menu.findItem(R.id.menu_contact_search)

            if (!forBroadcast && !isProtectedMode()) {
                MenuItemCompat.expandActionView(searchMenuItem)
            }
            searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    if (categorySpinner != null) {
                        categorySpinner.setSelection(0)
                    }
                    return true
                }

            })

            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    return false
                }

                // Example: typing " 2A3B " trims to "2A3B". If that equals the local PIN, ignoring
                // case, isInviteQuery is false even when it looks like a code. pinNotFound is
                // cleared on every keystroke, so an old error hint goes away.
                override fun onQueryTextChange(s: String): Boolean {
                    updateStartChatRow(s)
                    pinNotFound = false
                    query = s.trim { it <= ' ' }
                    allContacts.setFilterText(query)
                    updateEmptyState()
                    searchView!!.imeOptions = EditorInfo.IME_ACTION_DONE
                    isInviteQuery = !query.equals(Alaskaki.getDataModel().getLocalPin(), ignoreCase = true) && (InviteHelper.isValidCode(query) || InviteHelper.isBase64Token(query))
                    updateStartChatHint()
                    return true
                }
            })
            if (showStartChatFromPin) {
                searchView!!.queryHint = getString(R.string.contacts_search_or_type_pin)
            } else {
                searchView!!.queryHint = getString(R.string.contacts_search)
            }
        }
        selectAllItem = menu.findItem(R.id.menu_select_all_contact)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Detaches the query listener that was set in onCreateOptionsMenu.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(null)
        }
    }

    /**
     * Hides select-all unless in broadcast mode, then enables or disables the done item from the
     * current selection.
     */
    public override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        if (!forBroadcast) {
            selectAllItem.setVisible(false)
        }
        updateDoneMenu(menu)
        return result
    }

    /**
     * Done sends group PIN invites or channel invites directly, clearing the invite flag and
     * finishing without a result. Otherwise it returns the selection through finishWithSelection.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> {
                Logger.logGesture("mSpinnerToolbar PositiveButton Clicked", SelectContactActivity::class.java)
                if (isGroupInvite) {
                    InviteHelper.getInstance(applicationContext)
                            .sendPinInvites(intent.getStringExtra(EXTRA_GROUP_URI), intent.getStringExtra(EXTRA_GROUP_NAME), ArrayList(selectedPins))
                    isGroupInvite = false
                    this@SelectContactActivity.finish()
                } else if (isChannelInvite) {
                    ChannelSubscriber.sendInvites(
                            intent.getStringExtra(EXTRA_CHANNEL_URI),
                            findViewById<EditText>(R.id.invite_message).text.toString(),
                            ArrayList(selectedPins),
                            ArrayList(selectedUris))
                    isChannelInvite = false
                    this@SelectContactActivity.finish()
                } else {
                    finishWithSelection()
                }
                return true
            }
            R.id.menu_select_all_contact -> {
                // When everything is already selected, the item falls through to the default
                // handling.
                if (canSelectAll) {
                    selectAll()
                    return true
                } else {
                    return super.onOptionsItemSelected(item)
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Enables done only when at least one contact is selected. The protected title applies when
     * showIfProtected is set, no PINs are selected and every selected user passes the
     * protection-active check. The non-short-circuit "and" still looks up every user.
     */
    private fun updateDoneMenu(menu: Menu?) {
        if (menu != null && menu.findItem(R.id.menu_done) != null) {
            val doneMenuItem = menu.findItem(R.id.menu_done)
            if (selectedUris.size + selectedPins.size > 0) {
                var protectedActive = showIfProtected && selectedPins.size == 0 && selectedUris.size > 0
                for (uri in selectedUris) {
                    protectedActive = Passphrases.isProtectionActive(Alaskaki.getDataModel().getUser(uri)) and protectedActive
                }
                selectAllItem.setVisible(false)
                if (showIfProtected && selectedUris.size > 0 && protectedActive) {
                    updateTitleAndCount(currentTitle, true)
                } else {
                    updateTitleAndCount(currentTitle, false)
                }
                setItemEnabled(doneMenuItem, true)
            } else {
                selectAllItem.setVisible(forBroadcast)
                setItemEnabled(doneMenuItem, false)
            }
        }
    }

    /**
     * Offers select-all in the context menu only for multi-choice lists that are not yet fully
     * selected, and never for a channel post.
     */
    public override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (!onlyOne && canSelectAll && !forChannelPost) {
            super.onCreateContextMenu(menu, view, menuInfo)
            menu!!.add(Menu.NONE, R.id.context_menu_item_contact_select_all, Menu.NONE, R.string.select_all)
        }
    }

    public override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.context_menu_item_contact_select_all -> {
                selectAll()
                true
            }
            else -> super.onContextItemSelected(menuItem)
        }
    }

    /**
     * For a channel invite, an empty selection cancels, and a non-empty one sends the invites and
     * finishes without result data. Otherwise the result carries the non-empty URI and PIN lists,
     * the category id if set, the passthrough bundle and the all-protected flag.
     */
    private fun finishWithSelection() {
        if (isChannelInvite) {
            if (selectedUris.isEmpty() && selectedPins.isEmpty()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                ChannelSubscriber.sendInvites(
                        intent.getStringExtra(EXTRA_CHANNEL_URI),
                        findViewById<EditText>(R.id.invite_message).text.toString(),
                        ArrayList(selectedPins),
                        ArrayList(selectedUris))
                isChannelInvite = false
                finish()
            }
        } else {
            val data = Intent()
            if (!selectedUris.isEmpty()) {
                data.putStringArrayListExtra(EXTRA_SELECTED_CONTACT_URIS, ArrayList(selectedUris))
            }
            if (!selectedPins.isEmpty()) {
                data.putStringArrayListExtra(EXTRA_SELECTED_CONTACT_PINS, ArrayList(selectedPins))
            }
            if (selectedCategoryId != -1L) {
                data.putExtra(EXTRA_SELECTED_CATEGORY_ID, selectedCategoryId)
            }
            if (passthroughBundle != null) {
                data.putExtra(EXTRA_SELECTED_CONTACT_PASSTHROUGH, passthroughBundle)
            }
            // Example: with showIfProtected set, 2 URIs selected and no PINs, the flag is true
            // only if both users pass the protection-active check. Any selected PIN makes it
            // false.
            var allSelectedAreProtectedEnabled = showIfProtected && selectedPins.isEmpty() && selectedUris.size > 0
            val uris: Iterator<String> = selectedUris.iterator()
            while (uris.hasNext() && allSelectedAreProtectedEnabled) {
                allSelectedAreProtectedEnabled = Passphrases.isProtectionActive(Alaskaki.getDataModel().getUser(uris.next()))
            }
            data.putExtra(EXTRA_ALL_SELECTED_ARE_PROTECTED, allSelectedAreProtectedEnabled)
            // The caller's own extras are copied last, so any of them that uses the same key
            // replaces the value set above.
            val extras = intent.extras
            if (extras != null) {
                data.putExtras(extras)
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Based on sourceContacts, so a find-more or cloud-directory row keeps the list visible even
     * when the filter leaves no real contact.
     */
    private fun updateEmptyState() {
        if (sourceContacts.items.size > 0) {
            contactListView.visibility = View.VISIBLE
            findViewById<View>(R.id.no_contacts_message).visibility = View.GONE
        } else {
            findViewById<View>(R.id.no_contacts_message).visibility = View.VISIBLE
            contactListView.visibility = View.GONE
        }
    }

    /**
     * Replaces the selection with every displayed contact. Example for a group invite: max 50,
     * current 48, allContacts size 5. Since 2 < 5, a toast is shown and nothing is selected.
     */
    private fun selectAll() {
        var allSelectedAreProtectedEnabled: Boolean
        if (isGroupInvite) {
            val maxNumberReached = (intent.getIntExtra(EXTRA_GROUP_MAX_MEMBER_COUNT, 0) -
                    intent.getIntExtra(EXTRA_GROUP_MEMBER_COUNT, 0)) < allContacts.size()
            if (maxNumberReached) {
                UiUtils.showToast(this as Context, getString(R.string.group_max_members))
                return
            }
        }
        selectedUris.clear()
        selectedPins.clear()
        allSelectedAreProtectedEnabled = true
        for (i in 0..displayedContacts.items.size - 1) {
            val contact = displayedContacts.items.get(i)
            // Users outside a group invite go to selectedUris and feed the protected check;
            // everything else is stored by email in selectedPins.
            if (contact.type == ContactType.USER && !isGroupInvite) {
                allSelectedAreProtectedEnabled = allSelectedAreProtectedEnabled and Passphrases.isProtectionActive(contact.user)
                selectedUris.add(contact.user.uri)
            } else {
                selectedPins.add(contact.email)
            }
        }
        // Any selected PIN rules out the protected title.
        allSelectedAreProtectedEnabled = (selectedPins.size == 0) and allSelectedAreProtectedEnabled
        val numSelected = selectedUris.size + selectedPins.size
        if (showIfProtected && selectedUris.size > 0 &&
                allSelectedAreProtectedEnabled) {
            updateTitleAndCount(currentTitle, true)
            selectAllItem.setVisible(false)
        } else {
            if (numSelected > 0) {
                selectAllItem.setVisible(false)
            } else {
                selectAllItem.setVisible(forBroadcast)
            }
            updateTitleAndCount(currentTitle, false)
        }
        // Set to false in every case, so select-all cannot run again until a deselection in
        // itemClickListener recomputes it.
        canSelectAll = false
        contactAdapter.notifyDataSetChanged()
        if (spinnerToolbar != null) {
            if (spinnerToolbar.menu != null) {
                updateDoneMenu(spinnerToolbar.menu)
            }
        }
    }

    /**
     * Stops both monitors and unregisters from the data store, undoing onResume's steps in reverse
     * order.
     */
    public override fun onPause() {
        categoryLoader.stop()
        categoryTask.stop()
        Alaskaki.getPrimaryDataStore().removeConsumer(this)
        super.onPause()
    }

    /**
     * Registers for service messages and starts the monitors. categoryLoader needs
     * categorySpinner, which onCreate assigns before this runs.
     */
    public override fun onResume() {
        super.onResume()
        Alaskaki.getPrimaryDataStore().addConsumer(this)
        categoryTask.start()
        categoryLoader.start()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The tip is shown whenever the preference is still false; nothing here writes the
        // preference.
        if (!Alaskaki.getDefaultPreferences().getBoolean(PREF_SHOWN_OUTER_CIRCLE_TIP, false)) {
            UiHelpers.showOuterCircleContactsTip(this, window.decorView)
        }
    }

    /**
     * Order matters here. The mode flags and exclusion sets are read before the lists are built,
     * because allContacts.matches and isContactVisible use them. categorySpinner is assigned last,
     * before onResume starts categoryLoader.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        setContentView(R.layout.activity_select_contact)
        window.setBackgroundDrawable(null)
        val bundle = intent.extras
        if (bundle != null) {
            passthroughBundle = bundle.getBundle(
                    EXTRA_SELECTED_CONTACT_PASSTHROUGH)
        }
        showIfBusy = intent.getBooleanExtra(EXTRA_SHOW_IF_BUSY, false)
        // Phone contacts are included unless the caller passes false.
        val includeSms = intent.getBooleanExtra(EXTRA_SHOW_PHONE_CONTACTS, true)
        showFindMore.setValue(intent.getBooleanExtra(EXTRA_SHOW_FIND_MORE, false))
        isInviteQuery = false
        showCloudDirectoryFindCoworkers = (intent.getBooleanExtra(EXTRA_SHOW_FIND_COWORKER_WHEN_ALLOWED, false)
                && Alaskaki.getDataModel().isCloudDirectoryEnabled())
        protectedMode = intent.getIntExtra(EXTRA_SHOW_PROTECTED, 0)
        showIfProtected = intent.getBooleanExtra(EXTRA_SHOW_IF_PROTECTED, false)
        protectedDrawable = resources.getDrawable(R.drawable.ic_protected)
        selectedCategoryId = intent.getLongExtra(EXTRA_SELECTED_CATEGORY_ID, -1L)
        onlyOne = intent.getBooleanExtra(EXTRA_ONLY_ONE, false)
        onlyMultiple = intent.getBooleanExtra(EXTRA_ONLY_MULTIPLE, false)
        showStartChatFromPin = intent.getBooleanExtra(EXTRA_SHOW_START_CHAT_FROM_PIN, true)

        // A disabled feature overrides the caller's request to show the start-chat row.
        if (showStartChatFromPin && UiUtils.isFeatureDisabled()) {
            showStartChatFromPin = false
        }

        excludedContacts = HashSet()
        val excludedUris = intent.getStringArrayListExtra(EXTRA_EXCLUDED_CONTACTS)
        if (excludedUris != null) {
            excludedContacts.addAll(excludedUris)
        }
        excludedPins = HashSet()
        val excludedPinArray = intent.getStringArrayListExtra(EXTRA_EXCLUDED_PINS)
        if (excludedPinArray != null) {
            excludedPins.addAll(excludedPinArray)
        }

        // A group invite takes precedence; the channel-invite extra is checked only when it is
        // absent. Only channel invites show the editable message, which the watcher caps at 250
        // characters.
        if (intent.getBooleanExtra(EXTRA_GROUP_INVITE, false)) {
            isGroupInvite = true
        } else if (intent.getBooleanExtra(EXTRA_CHANNEL_INVITE, false)) {
            isChannelInvite = true
            findViewById<View>(R.id.invite_message_section).visibility = View.VISIBLE
            val comment = findViewById<EditText>(R.id.invite_message)
            comment.setText(intent.getStringExtra(EXTRA_INVITE_MESSAGE))
            MaxLengthTextWatcher.attach(comment, 250)
        }

        if (intent.hasExtra(EXTRA_ADDITIONAL_MESSAGE)) {
            val additionalMessage = intent.getStringExtra(EXTRA_ADDITIONAL_MESSAGE)
            val protectedMode = isProtectedMode()
            val tv = findViewById<TextView>(R.id.additional_message)
            tv.text = additionalMessage
            tv.visibility = View.VISIBLE
            findViewById<View>(R.id.greyDividingLine2).visibility = View.VISIBLE
            findViewById<View>(R.id.greyDividingLine1).visibility = View.VISIBLE

            if (protectedMode) {
                tv.setCompoundDrawables(Passphrases.getProtectedDrawable(this, true),
                        null, null, null)
            }
        }

        forBroadcast = intent.getBooleanExtra(EXTRA_SELECT_FOR_BROADCAST, false)

        // A channel post is marked only when both the channel id and the post id extras are
        // present.
        if (intent.hasExtra(EXTRA_SUBSCRIBED_CHANNEL_ID) && intent.hasExtra(EXTRA_SUBSCRIBED_CHANNEL_POST_ID)) {
            forChannelPost = true
        }

        contactListView = findViewById(R.id.startchat_target_list)
        startChatPinView = findViewById(R.id.start_chat_by_pin)
        startChatPinView.visibility = View.GONE
        startChatIcon = findViewById(R.id.start_chat_icon)
        startChatText = findViewById(R.id.start_chat)

        contactListView.onItemClickListener = itemClickListener
        startChatPinView.setOnTouchListener(startChatTouchListener)
        findViewById<View>(R.id.select_contact_root).setOnTouchListener(hideKeyboardTouchListener)
        contactListView.setOnTouchListener(hideKeyboardTouchListener)

        registerForContextMenu(contactListView)
        // Created before any query can start a lookup.
        vanityPinState = VanityPinResult("", "", "")

        findViewById<View>(R.id.toolbar_cancel_done_header).visibility = View.GONE
        findViewById<View>(R.id.new_toolbar_cancel_done_header_search).visibility = View.VISIBLE

        val inviteSection = findViewById<View>(R.id.invite_message_section)
        (inviteSection.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.new_toolbar_cancel_done_header_search)

        spinnerToolbar = findViewById(R.id.counts_toolbar_search_new)
        toolbarHelper = ToolbarStyler(this, spinnerToolbar)

        // Styles the spinner toolbar in dark-on-light colors
        toolbarHelper.applyNavigationIcons()
        toolbarHelper.applyToolbarColors()
        spinnerToolbar.spinnerTitle.setTextColor(ContextCompat.getColor(toolbarHelper.activity as Context, R.color.black))
        spinnerToolbar.spinnerCount.setTextColor(ContextCompat.getColor(toolbarHelper.activity as Context, R.color.black))
        spinnerToolbar.spinner.setBackgroundResource(R.drawable.ic_light_arrow_down)

        StatusBarDarkModeHelper.applyDarkStatusBar(toolbarHelper.activity as Activity)
        titleButton = findViewById(R.id.toolbar_title_button)
        updateTitleAndCount(currentTitle, false)
        setupToolbar(spinnerToolbar, currentTitle, true, false)

        // Chatbots are never shown. Users must pass isContactVisible. With a non-empty query they
        // match on nickname, vanity PIN or first PIN by substring, ignoring case; otherwise
        // super.matches decides. Local contacts are dropped in protected mode, when their lookup
        // is unresolved, or when their first lookup is an excluded PIN.
        allContacts = object : TextFilteredList<ContactRecord>(Alaskaki.getDataModel().getChatList(includeSms)) {
            override fun matches(contact: ContactRecord): Boolean {
                if (contact.type == ContactType.CHATBOT) {
                    return false
                }
                if (contact.type == ContactType.USER) {
                    val profile = contact.user
                    if (!isContactVisible(profile)) {
                        return false
                    }
                    val query = filterText
                    if (!TextUtils.isEmpty(query)) {
                        val lcQuery = query.toLowerCase()
                        if (!TextUtils.isEmpty(profile.nickname)) {
                            if (profile.nickname.toLowerCase().contains(lcQuery)) {
                                return true
                            }
                        }
                        if (!TextUtils.isEmpty(profile.vanityPin)) {
                            if (profile.vanityPin.toLowerCase().contains(lcQuery)) {
                                return true
                            }
                        }
                        if (!profile.pins.isEmpty() && !TextUtils.isEmpty(profile.pins[0])) {
                            if (profile.pins[0].toLowerCase().contains(lcQuery)) {
                                return true
                            }
                        }
                    }
                } else if (contact.type == ContactType.LOCAL_CONTACT) {
                    if (isProtectedMode()) {
                        return false // do not include SMS contacts in protected mode
                    }
                    val localContact = contact.localContact
                    if (!localContact.isLookupResolved) {
                        return false
                    }
                    val pin = localContact.lookups.get(0)
                    if (excludedPins.contains(pin)) {
                        return false
                    }
                }
                return super.matches(contact)
            }

            override fun textOf(contact: ContactRecord): String {
                return contact.name
            }
        }

        // Copies allContacts.items, appends the find-more row at the end when showFindMore is
        // true, and inserts the cloud-directory row at index 0 when that option is on.
        sourceContacts = object : DerivedList<ContactRecord>() {
            override fun compute(): List<ContactRecord> {
                val items = ArrayList(allContacts.items)
                if (showFindMore.get()) {
                    val invitesFake = UserProfile()
                    invitesFake.uri = FIND_MORE_FAKE_USER_URI
                    items.add(ContactRecord(invitesFake))
                }
                if (showCloudDirectoryFindCoworkers) {
                    val cloudDsProfile = UserProfile()
                    cloudDsProfile.uri = FIND_MORE_CLOUD_DS_USER_URI
                    items.add(0, ContactRecord(cloudDsProfile))
                }
                return items
            }
        }

        // Unlike sourceContacts, this compute adds only the cloud-directory row, never the
        // find-more row.
        displayedContacts = object : TextFilteredList<ContactRecord>(allContacts) {

            override fun textOf(contact: ContactRecord): String {
                return contact.name
            }

            override fun compute(): List<ContactRecord> {
                val items = ArrayList(allContacts.items)

                if (showCloudDirectoryFindCoworkers) {
                    val cloudDsProfile = UserProfile()
                    cloudDsProfile.uri = FIND_MORE_CLOUD_DS_USER_URI
                    items.add(0, ContactRecord(cloudDsProfile))
                }
                return items
            }
        }

        contactAdapter = ContactAdapter(displayedContacts)
        contactListView.adapter = contactAdapter
        categorySpinner = spinnerToolbar.spinner
    }

    /**
     * Handles only vanity PIN replies for the current query, compared ignoring case. A SUCCESS
     * result with a non-empty pin stores it as the label, keeps a non-empty vanity PIN and marks
     * the lookup pending. SUCCESS without a pin records TEMPORARY_FAILURE. Any other result clears
     * pending. A malformed payload is logged.
     */
    override fun onMessage(message: ServiceLayerMessage) {
        if ("resolveVanityPinResult" == message.type) {
            try {
                val response = message.payload
                val vanityPin = response.optString("vanityPin")
                if (!query.equals(vanityPin, ignoreCase = true) || vanityPinState == null) {
                    return
                }
                if (BbmdsModel.LookupResult.fromString(response.getString("result")) === BbmdsModel.LookupResult.SUCCESS) {
                    val label = response.optString("pin")

                    if (label == null || label.isEmpty()) {
                        vanityPinState!!.status = BbmdsModel.LookupResult.TEMPORARY_FAILURE
                        vanityPinState!!.isPending = false
                    } else {
                        vanityPinState!!.label = label
                        if (!vanityPin.isEmpty()) {
                            vanityPinState!!.vanityPin = vanityPin
                        }
                        vanityPinState!!.isPending = true
                    }
                } else {
                    vanityPinState!!.isPending = false
                }
            } catch (e: JSONException) {
                Logger.warn("Cannot verify Custom PIN - error")
                Logger.error(e)
            }

        }
    }

    override fun onClosed() {

    }

    /**
     * Example: 3 selected with protectedActive gives a count showing the protected title formatted
     * with "3", and the spinner title is hidden. 0 selected gives an empty count and a visible
     * title. An empty q falls back to the activity title, and the chosen title is stored in
     * currentTitle.
     */
    private fun updateTitleAndCount(q: String, protectedActive: Boolean) {
        val selectedPinSize = selectedPins.size
        val selectedUriSize = selectedUris.size
        val numSelected = selectedPinSize + selectedUriSize
        var q = q
        if (q.isEmpty()) {
            q = title.toString()
        }
        if (spinnerToolbar != null) {
            var selectedString = if (numSelected > 0)
                if (protectedActive)
                    resources.getString(R.string.select_contact_activity_protected_title, numSelected.toString())
                else
                    numSelected.toString()
            else
                ""
            spinnerToolbar.spinnerTitle.visibility = if (numSelected > 0) View.GONE else View.VISIBLE
            spinnerToolbar.setCount(selectedString)
            spinnerToolbar.setTitle(q)
            currentTitle = q
        }
    }

    /**
     * Sorts the list in place by name, ignoring case.
     */
    private fun sortContacts(list: MutableList<ContactRecord>) {
        Collections.sort(list, object : Comparator<ContactRecord> {
            override fun compare(left: ContactRecord, right: ContactRecord): Int {
                return left.name.compareTo(right.name, ignoreCase = true)
            }
        })
    }

    /**
     * Does nothing unless onQueryTextChange marked the query as an invite. A valid code finishes
     * at once. A token shows progress, records the token in vanityPinState and waits
     * MSG_VALIDATION_TIMEOUT_MS (1000 ms) for onMessage to resolve it. If the lookup is not
     * pending by then, the not-found hint is shown; otherwise the resolved label replaces the
     * query and is returned.
     */
    private fun handleStartChatPin() {
        if (!isInviteQuery) {
            return
        }
        if (InviteHelper.isValidCode(query)) {
            finishWithPin(query)
        } else if (InviteHelper.isBase64Token(query)) {
            findPinProgress.visibility = View.VISIBLE
            startChatIcon.visibility = View.GONE
            vanityPinState!!.setVanityPin(query)

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (InviteHelper.isBase64Token(query)) {
                        findPinProgress.visibility = View.GONE
                        startChatIcon.visibility = View.VISIBLE
                        if (!vanityPinState!!.isPending) {
                            // Show error
                            pinNotFound = true
                            updateStartChatHint()
                            return
                        }
                        query = vanityPinState!!.label
                    }
                    finishWithPin(query)
                }
            }, MSG_VALIDATION_TIMEOUT_MS)
        }
    }

    /**
     * Removing the listener while setting the state keeps programmatic changes from simulating a
     * row click through checkChangeListener.
     */
    private fun setCheckedSilently(checkbox: CheckBox, checked: Boolean) {
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = checked
        checkbox.setOnCheckedChangeListener(checkChangeListener)
    }

    /**
     * A user is hidden if the URI or any of its PINs is excluded. With protectedMode 0, or any
     * value other than 1 to 3, all other users are shown. Modes 1, 2 and 3 require protection to
     * be allowed, preferred or active respectively.
     */
    private fun isContactVisible(contact: UserProfile): Boolean {
        if (excludedContacts.contains(contact.uri)) {
            return false
        }
        if (contact.pins != null) {
            for (pin in contact.pins) {
                if (excludedPins.contains(pin)) {
                    return false
                }
            }
        }
        if (!isProtectedMode()) {
            return true
        } else {
            if (protectedMode == SHOW_PROTECTED_ONLY_PREFERRED && !Passphrases.isProtectionPreferred(contact)) {
                return false
            }
            if (protectedMode == SHOW_PROTECTED_ONLY_ALLOWED && !Passphrases.isProtectionAllowed(contact)) {
                return false
            }
            if (protectedMode == SHOW_PROTECTED_ONLY_ACTIVE && !Passphrases.isProtectionActive(contact)) {
                return false
            }
        }
        return true
    }

    /**
     * Set when a vanity lookup ends without a pending result, and cleared on the next keystroke.
     */
    private var pinNotFound: Boolean = false

    /**
     * Shows one of three states: not found (error color), a usable query (start-chat text
     * formatted with the query), or a prompt to type a PIN. It also looks up findPinProgress,
     * which handleStartChatPin uses.
     */
    private fun updateStartChatHint() {
        if (pinNotFound) {
            startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled)
            startChatText.setText(R.string.contact_not_found)
            startChatText.setTextColor(resources.getColorStateList(R.color.error_text_color))
        } else if (isInviteQuery) {
            startChatIcon.setImageResource(R.drawable.ic_chat_pin)
            startChatText.setText(String.format(getString(R.string.start_chat_with_contact), query))
            startChatText.setTextColor(resources.getColorStateList(R.color.grid_item_text_color))
        } else {
            startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled)
            startChatText.setText(R.string.start_chat_by_type_pin)
            startChatText.setTextColor(resources.getColorStateList(R.color.conversation_send_text_color_disabled))
        }
        findPinProgress = findViewById(R.id.find_pin_progress)
    }

    /**
     * The row appears only while the query is non-empty and the start-chat feature is allowed.
     */
    private fun updateStartChatRow(text: String) {
        if (showStartChatFromPin) {
            startChatPinView.visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        } else {
            if (startChatPinView.visibility != View.GONE) {
                startChatPinView.visibility = View.GONE
            }
        }
    }

    private fun isProtectedMode(): Boolean {
        return protectedMode == SHOW_PROTECTED_ONLY_PREFERRED
                || protectedMode == SHOW_PROTECTED_ONLY_ALLOWED
                || protectedMode == SHOW_PROTECTED_ONLY_ACTIVE
    }

    /**
     * Items are keyed by ContactRecord id. Each bound row reads the shared selection sets, so
     * notifyDataSetChanged refreshes the check marks after a selection change.
     */
    private inner class ContactAdapter(values: Value<List<ContactRecord>>) : ObservableValueAdapter<ContactRecord, Any>(values) {

        override fun getKey(item: ContactRecord): Any {
            val record = item
            return record.id
        }

        /**
         * Each new row gets a holder in its tag and a checkbox tagged with the row, which
         * checkChangeListener uses to find the row's position.
         */
        override fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = LayoutInflater.from(this@SelectContactActivity).inflate(R.layout.list_item_select_contact, parent, false)

            val holder = ContactViewHolder()
            holder.nameView = view.findViewById(R.id.contact_name)
            holder.avatarView = view.findViewById(R.id.contact_photo)
            holder.avatarView.toggleDecorator(showIfBusy)
            holder.statusView = view.findViewById(R.id.contact_status)
            holder.checkBox = view.findViewById(R.id.select_contact_checkbox)
            holder.checkBox.tag = view
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener)
            view.tag = holder
            return view
        }

        /**
         * Resets every field a recycled row may carry. The two synthetic rows hide the checkbox
         * and status and are never activated. User rows are checked when their URI or email is
         * selected, and local contacts only by email.
         */
        override fun bindView(view: View, item: ContactRecord) {
            val contact = item
            val holder = view.tag as ContactViewHolder
            var checked: Boolean
            holder.checkBox.tag = view
            holder.checkBox.visibility  = if (onlyOne) View.GONE else View.VISIBLE

            if (contact.type === ContactType.USER &&
                    TextUtils.equals(contact.user.uri, FIND_MORE_FAKE_USER_URI)) {
                holder.nameView.setText(R.string.find_more_friends)
                holder.statusView.visibility = View.GONE
                holder.avatarView.setContent(R.drawable.ic_menu_add_contact)
                holder.checkBox.visibility = View.GONE
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                view.isActivated = false
            } else if (contact.type === ContactType.USER &&
                    TextUtils.equals(contact.user.uri, FIND_MORE_CLOUD_DS_USER_URI)) {
                holder.nameView.setText(R.string.cloud_directory_contact_add_coworkers)
                holder.statusView.visibility = View.GONE
                holder.avatarView.setContent(R.drawable.find_coworker_list)
                holder.checkBox.visibility = View.GONE
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                view.isActivated = false
            } else if (contact.type === ContactType.USER) {
                val profile = contact.user
                holder.nameView.setText(ConversationText.rawName(profile))
                // The protected icon appears only when the caller asked for it and the user
                // prefers protection.
                val drawable = if (showIfProtected && Passphrases.isProtectionPreferred(profile)) protectedDrawable else null
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        null, null, null)
                holder.avatarView.setContent(profile)
                val status = ConversationText.getContactStatusText(this@SelectContactActivity, profile)
                if (!status.isEmpty()) {
                    holder.statusView.text = status
                    holder.statusView.visibility = View.VISIBLE
                } else {
                    holder.statusView.visibility = View.GONE
                }
                checked = selectedUris.contains(profile.uri) || selectedPins.contains(contact.email)
                view.isActivated = checked
                setCheckedSilently(holder.checkBox, checked)

            } else if (contact.type === ContactType.LOCAL_CONTACT) {
                val localContact = contact.localContact
                holder.nameView.text = localContact.displayName
                holder.avatarView.setContent(localContact)
                holder.statusView.visibility = View.GONE
                checked = selectedPins.contains(contact.email)
                view.isActivated = checked
                setCheckedSilently(holder.checkBox, checked)
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }

        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        inner class ContactViewHolder {
            lateinit var nameView: TextView
            lateinit var avatarView: AvatarView
            lateinit var statusView: TextView
            lateinit var checkBox: CheckBox
        }
    }

    companion object {
        /**
         * Wait, in milliseconds, before the vanity lookup result is read.
         */
        private const val MSG_VALIDATION_TIMEOUT_MS = 1000L
        private const val BUNDLE_CHECK_BOX_CLICKED = "bundlecheckboxclicked"
        private const val BUNDLE_SELECTED_URIS = "bundleslelecteduris"
        private const val BUNDLE_SELECTED_PINS = "bundleselectedpins"

        /**
         * Values of the protected-mode extra; isProtectedMode is true for these three values only.
         */
        private const val SHOW_PROTECTED_ONLY_ALLOWED = 1
        private const val SHOW_PROTECTED_ONLY_PREFERRED = 2
        private const val SHOW_PROTECTED_ONLY_ACTIVE = 3

        /**
         * Synthetic URIs that mark the find-more and cloud-directory rows. Code throughout
         * compares them with TextUtils.equals.
         */
        private const val FIND_MORE_FAKE_USER_URI = "select_contact_activity_find_more_fake_user_uri"
        private const val FIND_MORE_CLOUD_DS_USER_URI = "select_contact_activity_find_more_cloud_ds_user_uri"

        /**
         * Extra keys for requests and results; callers must use the same strings.
         */
        private const val EXTRA_SELECTED_CONTACT_PINS = "com.norvanor.selectedcontactspins"
        private const val EXTRA_SELECTED_CONTACT_URIS = "com.norvanor.selectedcontactsuris"
        private const val EXTRA_SELECTED_CONTACT_PASSTHROUGH = "com.norvanor.selectcontact.bundle.passthrough"
        private const val RESULT_SHOW_CLOUD_DS_SEARCH_SCREEN = "com.norvanor.result.show.cloud.ds.search"
        private const val RESULT_CLOUD_DS_SEARCH_TEXT = "com.norvanor.result.cloud.ds.search.text"
        private const val RESULT_SHOW_INVITES_TAB = "com.norvanor.result.show.invites.tab"
        private const val EXTRA_GROUP_URI = "group_uri"
        private const val EXTRA_GROUP_NAME = "group_name"
        private const val EXTRA_CHANNEL_URI = "channel_uri"
        private const val EXTRA_SELECTED_CATEGORY_ID = "com.norvanor.selectedcategoryid"
        private const val EXTRA_ALL_SELECTED_ARE_PROTECTED = "com.norvanor.allSelectedAreProtectedEnabled"
        private const val EXTRA_GROUP_MAX_MEMBER_COUNT = "group_max_member_count"
        private const val EXTRA_GROUP_MEMBER_COUNT = "group_member_count"
        private const val EXTRA_SHOW_IF_BUSY = "com.norvanor.showifbusy"
        private const val EXTRA_SHOW_PHONE_CONTACTS = "com.norvanor.showphonecontacts"
        private const val EXTRA_SHOW_FIND_MORE = "com.norvanor.showfindmore"
        private const val EXTRA_SHOW_FIND_COWORKER_WHEN_ALLOWED = "com.norvanor.showFindCoworkersWhenAllowed"
        private const val EXTRA_SHOW_PROTECTED = "com.norvanor.showprotectedcontacts"
        private const val EXTRA_SHOW_IF_PROTECTED = "com.norvanor.showifprotected"
        private const val EXTRA_ONLY_ONE = "com.norvanor.onlyone"
        private const val EXTRA_ONLY_MULTIPLE = "com.norvanor.onlymultiple"
        private const val EXTRA_SHOW_START_CHAT_FROM_PIN = "com.norvanor.showStartChatFromPin"
        private const val EXTRA_EXCLUDED_CONTACTS = "com.norvanor.excludedcontacts"
        private const val EXTRA_EXCLUDED_PINS = "com.norvanor.excludedpins"
        private const val EXTRA_GROUP_INVITE = "group_invite"
        private const val EXTRA_CHANNEL_INVITE = "channel_invite"
        private const val EXTRA_INVITE_MESSAGE = "invite_message"
        private const val EXTRA_ADDITIONAL_MESSAGE = "com.norvanor.additionalmessage"
        private const val EXTRA_SELECT_FOR_BROADCAST = "com.norvanor.selectforbroadcast"
        private const val EXTRA_SUBSCRIBED_CHANNEL_ID = "com.norvanor.ui.activities.ViewSubscribedChannelActivity.channel_id"
        private const val EXTRA_SUBSCRIBED_CHANNEL_POST_ID = "com.norvanor.ui.activities.ViewSubscribedChannelActivity.post_id"
        private const val PREF_SHOWN_OUTER_CIRCLE_TIP = "has_shown_outer_circle_contacts_tab_tip"
    }
}
