/*
 * Runs a contact search screen that merges directory search results with, in one mode, matching
 * local profiles, lets the user pick people and returns them to the caller. The launch intent sets
 * the mode and an optional first query; later typing is debounced before it reaches the directory
 * search, and a monitor started in onResume redraws the status line from that search's state. Row
 * clicks, checkboxes, select all and the contextual menu all change one shared selection set.
 * Picking ends in lookupPins, which fetches missing pins by registration id, then
 * finishWithSelection packs the chosen people into the result intent.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.bali.ui.toolbar.ButtonToolbar.DisplayOption;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ProfileMatcher;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.SortedList;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.util.ContactItem;
import com.norvanor.util.ContactItem.ContactType;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.SubstringMatcher;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.cloud.CloudUser;
import com.norvanor.util.directory.DirectorySearchManager;
import com.norvanor.util.directory.PinLookupHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The activity is its own contextual menu callback, so long-press selection, menu population and
 * menu clicks all come back to methods of this class.
 */
public class EnterpriseContactSearchActivity extends BaliChildActivity implements ContextualMenuHandler.ContextualMenuCallback
{
    private final long searchDelayMs = 1000L;
    /**
     * Read once from the launch intent and passed to every directory search.
     */
    private boolean includeNonActivated;
    private ButtonToolbar toolbar;
    private RelativeLayout resultsHeader;
    private TextView matchCountText;
    private TextView statusText;
    private View lookupView;
    final BbmdsModel appCore = Alaskaki.getDataModel();
    private final PinLookupHelper pinLookup = new PinLookupHelper();
    private MenuItem selectAllItem;
    private ListView resultsList;
    private ContactAdapter adapter;
    /**
     * Built in onCreate and released in onDestroy; it drives the action mode for long-pressed
     * rows.
     */
    private ContextualMenuHandler<ContactItem> selectionHelper;
    /**
     * The single selection shared by clicks, checkboxes, select all and the pin lookup; membership
     * relies on ContactItem equality, so a freshly built item for the same person matches only if
     * its equals and hashCode say so.
     */
    private HashSet<ContactItem> selectedContacts = new HashSet<>();
    /**
     * Defaults to the single-select cloud mode until onCreate reads the intent extra.
     */
    private SearchMode mode = SearchMode.CLOUD_DS_SEARCH;
    /**
     * Wall-clock time of the last non-empty query change, used to decide whether a still-pending
     * delayed search must be cancelled.
     */
    private long lastSearchTime;
    /**
     * The delayed search last posted to the handler; kept so a newer query or an empty query can
     * remove it.
     */
    private Runnable searchRunnable;
    /**
     * Assigned only in onCreateOptionsMenu, so code that runs earlier, such as onCreate, must
     * handle null.
     */
    SearchView searchView;
    DirectorySearchManager directorySearch = new DirectorySearchManager();
    /**
     * Bound to the main looper so the delayed search runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by the lookup callback when it completes, so it reflects the latest assignment at that
     * moment.
     */
    ContactItem pendingContact;

    @Override
    public String toTitle(final Object object)
    {
        return "";
    }

    @Override
    public void onItemClicked(final Object item)
    {
        final ContactItem contactItem = (ContactItem)item;
        if (this.isEnterpriseMode())
        {
            if (this.selectedContacts.contains(contactItem))
            {
                this.selectedContacts.remove(contactItem);
            }
            else
            {
                this.selectedContacts.add(contactItem);
            }
            // Rows read selectedContacts while binding, so they must be redrawn to show the new
            // checkbox state.
            this.adapter.notifyDataSetChanged();
            this.updateSelectionUi();
        }
        else if (contactItem.getRegId() > 0L)
        {
            this.selectedContacts.add(contactItem);
            this.lookupPins();
        }
        else if (!TextUtils.isEmpty(contactItem.getEmail()))
        {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog);
            alertDialogBuilder.setMessage(this.getString(R.string.cloud_directory_search_no_reg_id, new Object[] { contactItem.getName(), contactItem.getName() }));
            alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    EnterpriseContactSearchActivity.this.sendInvite(contactItem.getEmail());
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.button_cancel, null);
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_enterprise_contact_search);
        // A missing extra yields CLOUD_DS_SEARCH and any unrecognised value yields
        // ENTERPRISE_SEARCH.
        this.mode = SearchMode.fromString(this.getIntent().getStringExtra("search_mode"));
        this.includeNonActivated = this.getIntent().getBooleanExtra("include_non_activated_users", false);
        this.resultsList = (ListView)this.findViewById(R.id.search_results_listView);
        this.resultsList.setOnItemClickListener(this.itemClickListener);
        this.selectionHelper = new ContextualMenuHandler<>(this, this, this.resultsList, R.id.button_toolbar);
        this.resultsHeader = (RelativeLayout)this.findViewById(R.id.search_results_count_header);
        this.matchCountText = (TextView)this.findViewById(R.id.search_results_number_of_matches);
        this.statusText = (TextView)this.findViewById(R.id.search_status_text);
        this.lookupView = this.findViewById(R.id.lookup);
        (this.toolbar = (ButtonToolbar)this.findViewById(R.id.button_toolbar)).setTitle(this.getToolbarTitle());
        this.toolbar.setDisplayOption(DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar PositiveButton Clicked", EnterpriseContactSearchActivity.class);
                EnterpriseContactSearchActivity.this.lookupPins();
            }
        });
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar NegativeButton Clicked", EnterpriseContactSearchActivity.class);
                UiUtils.hideSoftKeyboardAndClearFocus(EnterpriseContactSearchActivity.this, true);
                EnterpriseContactSearchActivity.this.setResult(Activity.RESULT_CANCELED);
                EnterpriseContactSearchActivity.this.finish();
            }
        });
        // The back-only flag is true here because the display option was set to back-only just
        // above.
        this.configureToolbar(this.toolbar, this.toolbar.getDisplayOption() == DisplayOption.DISPLAY_OPTION_BACK_ONLY, this.toolbar.getNegativeButtonOnClickListener());
        final String searchText = this.getSearchTextExtra();
        // Non-cloud modes search immediately with whatever text came in; cloud modes need at least
        // two characters, so "a" waits for typing while "an" searches now.
        if (!this.isCloudSearch() || (searchText != null && searchText.length() >= 2)) {
            // Null-checked because the options menu that creates the search view may not exist
            // yet.
            if (this.searchView != null) {
                this.searchView.clearFocus();
            }
            UiUtils.hideSoftKeyboard(this);
            this.runSearch(searchText);
        }
        // Captured as a final local so the anonymous list below can read the mode.
        final boolean enterpriseSearch = this.mode == SearchMode.ENTERPRISE_SEARCH;
        // The adapter observes a derived list that is recomputed from the directory results and,
        // in enterprise mode, the local profiles, then kept sorted by compareItems.
        this.adapter = new ContactAdapter(new SortedList(new DerivedList<ContactItem>() {
            @Override
            protected List<ContactItem> compute() throws ObservableException {
                // Starts empty and stays empty when there is no search view or its query is empty,
                // so nothing is listed before the user has typed.
                final List<ContactItem> result = new ArrayList<ContactItem>();
                boolean isProtected = false;
                // Maps each listed local profile to its row so a directory hit linked to the same
                // profile can replace it.
                final Hashtable<UserProfile, ContactItem> contactPins = new Hashtable<UserProfile, ContactItem>();
                final List<CloudUser> cloudUsers = EnterpriseContactSearchActivity.this.directorySearch.getResults();
                if (EnterpriseContactSearchActivity.this.searchView != null && EnterpriseContactSearchActivity.this.searchView.getQuery().length() != 0) {
                    final SubstringMatcher matcher = SubstringMatcher.create(EnterpriseContactSearchActivity.this.searchView.getQuery().toString());
                    if (enterpriseSearch) {
                        // The observed profile list is read through get(), which can throw
                        // ObservableException; that exception propagates out of compute.
                        final List<UserProfile> profiles = (List<UserProfile>)EnterpriseContactSearchActivity.this.appCore.observeUser(new ProfileMatcher()).get();
                        if (!profiles.isEmpty()) {
                            for (final UserProfile profile : profiles) {
                                // A single profile whose share state is MAYBE flags the whole
                                // local result as not ready.
                                if (profile.shareState == TriState.MAYBE) {
                                    isProtected = true;
                                }
                                else {
                                    // A local profile is listed only when it is shared (YES), its
                                    // raw name matches the query and passphrase protection is
                                    // active for it.
                                    if (profile.shareState != TriState.YES || !matcher.matches(ConversationText.rawName(profile)) || !Passphrases.isProtectionActive(profile)) {
                                        continue;
                                    }
                                    final ContactItem item = new ContactItem(profile);
                                    result.add(item);
                                    contactPins.put(profile, item);
                                }
                            }
                        }
                        // Contacts are not fully known yet, so show nothing rather than a partial list
                        if (isProtected) {
                            result.clear();
                            contactPins.clear();
                            return result;
                        }
                    }
                    for (final CloudUser user : cloudUsers) {
                        // Directory users with a negative registration id are skipped entirely.
                        if (user.regId < 0L) {
                            continue;
                        }
                        // A directory hit replaces the matching local contact
                        if (user.linkedUser != null && contactPins.get(user.linkedUser) != null) {
                            // For example, with query "ann", a local profile Ann linked to a
                            // directory user leaves only the directory row for Ann, not both.
                            result.remove(contactPins.get(user.linkedUser));
                        }
                        result.add(new ContactItem(user));
                    }
                    // The map was only needed during this computation.
                    contactPins.clear();
                }
                return result;
            }
        }) {
            @Override
            public int compareItems(final Object left, final Object right) throws ObservableException {
                final String name1 = ((ContactItem)left).getName();
                final String name2 = ((ContactItem)right).getName();
                if (name1 == null) {
                    return -1;
                }
                if (name2 == null) {
                    return 1;
                }
                if (name1.equals(name2)) {
                    return 0;
                }
                return name1.compareToIgnoreCase(name2);
            }
        });
        this.resultsList.setAdapter(this.adapter);
    }

    /**
     * True for both cloud directory modes, single- and multi-select.
     */
    private boolean isCloudSearch() {
        return this.mode == SearchMode.CLOUD_DS_SEARCH || this.mode == SearchMode.CLOUD_DS_SEARCH_MULTI_SELECT;
    }

    /**
     * True for the modes that allow several selections: ENTERPRISE_SEARCH and
     * CLOUD_DS_SEARCH_MULTI_SELECT.
     */
    private boolean isEnterpriseMode() {
        return this.mode == SearchMode.ENTERPRISE_SEARCH || this.mode == SearchMode.CLOUD_DS_SEARCH_MULTI_SELECT;
    }

    /**
     * Null is never invitable; otherwise the answer comes from InviteHelper.isHexId.
     */
    private static boolean isInvitable(final String pinStr) {
        return pinStr != null && InviteHelper.isHexId(pinStr);
    }

    /**
     * With three people selected the title is the formatted string with 3 and a Done button
     * appears; with none the default title returns and only Back shows. Requires
     * onCreateOptionsMenu to have set selectAllItem.
     */
    private void updateSelectionUi() {
        final int selectionCount = this.selectedContacts.size();
        if (selectionCount > 0) {
            this.toolbar.setTitle(MessageFormat.format(this.getResources().getString(R.string.select_contact_activity_title), new Object[] { selectionCount }));
            this.toolbar.setPositiveButtonEnabled(true);
            this.toolbar.setDisplayOption(DisplayOption.DISPLAY_OPTION_BACK_DONE);
        }
        else {
            this.toolbar.setTitle(this.getToolbarTitle());
            this.toolbar.setPositiveButtonEnabled(false);
            this.toolbar.setDisplayOption(DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        }
        // Select all is offered only in multi-select modes, with a non-empty list that is not
        // already fully selected.
        if (this.isEnterpriseMode() && this.adapter.getCount() != 0 && this.selectedContacts.size() != this.adapter.getCount()) {
            this.selectAllItem.setVisible(true);
        }
        else {
            this.selectAllItem.setVisible(false);
        }
    }

    private String getToolbarTitle() {
        // Cloud modes use a fixed title; the enterprise mode shows the current query, or the
        // launch search text before the search view exists.
        return this.isCloudSearch() ? this.getResources().getString(R.string.cloud_directory_contact_add_coworkers) : ((this.searchView != null) ? this.searchView.getQuery().toString() : this.getSearchTextExtra());
    }

    private void setLookupHighlight(final boolean visible) {
        // false paints the tip background and true makes it transparent; either way the view
        // becomes visible.
        if (!visible) {
            this.lookupView.setBackgroundColor(this.getResources().getColor(R.color.tech_tip_background));
        }
        else {
            this.lookupView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        }
        this.lookupView.setVisibility(View.VISIBLE);
    }

    private void hideLookupView() {
        this.lookupView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Pausing the search, removing the pin consumer and stopping the monitor mirror the three
        // steps in onResume, so no callbacks reach this screen while it is in the background.
        this.directorySearch.pause();
        this.appCore.repository.connection.removeConsumer(this.pinLookup);
        this.refreshTask.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.selectionHelper.release();
    }

    @Override
    public void onResume() {
        // The pin helper is registered as a connection consumer only while resumed, so lookups
        // started now can receive replies.
        this.directorySearch.resume();
        this.appCore.repository.connection.addConsumer(this.pinLookup);
        // Starting the monitor here makes the status views track the search state for as long as
        // the screen is in front.
        this.refreshTask.start();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_enterprise_contact_search, menu);
        // Hidden at first; updateSelectionUi shows it once there is something left to select.
        this.selectAllItem = menu.findItem(R.id.menu_select_all_contact);
        this.selectAllItem.setVisible(false);
        final MenuItem searchViewItem = menu.findItem(R.id.menu_contact_search);
        this.searchView = (SearchView)searchViewItem.getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
        this.searchView.setQueryHint(this.getString(R.string.cloud_directory_contact_search_coworkers));
        // Integer.MAX_VALUE lets the expanded search view fill the toolbar width.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        final String initSearch = this.getSearchTextExtra();
        // Prefills the query without submitting it (false), so it does not trigger a submit.
        this.searchView.setQuery(initSearch, false);
        if (this.isCloudSearch()) {
            // In cloud modes the search view opens expanded so the user can type at once.
            this.searchView.setIconified(false);
            searchViewItem.setVisible(true);
        }
        else {
            searchViewItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select_all_contact: {
                // Adds every listed item not yet selected; the list is redrawn after each newly
                // added item, and the toolbar once at the end.
                for (int numResults = this.adapter.getCount(), i = 0; i < numResults; ++i) {
                    if (!this.selectedContacts.contains(this.adapter.getItem(i))) {
                        this.selectedContacts.add((ContactItem)this.adapter.getItem(i));
                        this.adapter.notifyDataSetChanged();
                    }
                }
                this.updateSelectionUi();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public final boolean handleItemClick(final MenuItem item, final ArrayList menuObjects) {
        if (menuObjects.isEmpty()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.actionmode_view_profile: {
                // View profile acts on the first selected item only and does nothing when it has
                // no URI.
                final ContactItem contactItem = (ContactItem)menuObjects.get(0);
                final String contactUri = contactItem.getUri();
                if (!StringUtils.isEmpty(contactUri)) {
                    final Intent intent = new Intent(this, ViewProfileActivity.class);
                    intent.putExtra("user_uri", contactUri);
                    this.startActivity(intent);
                    break;
                }
                break;
            }
            case R.id.actionmode_add_contacts: {
                // Only the first actionable item is handled, since each acting branch breaks out
                // of the loop. A known hex pin opens the invite at once; a positive registration
                // id starts a pin lookup; otherwise a non-empty email gets an email invite; items
                // with none of these are skipped in favour of the next.
                for (final ContactItem contactItem : (ArrayList<ContactItem>)menuObjects) {
                    final String pinString = contactItem.getPin();
                    if (isInvitable(pinString)) {
                        InviteHelper.openInviteWithPin(this, pinString);
                        break;
                    }
                    if (contactItem.getRegId() > 0L) {
                        this.pendingContact = contactItem;
                        final List<Long> pinList = new ArrayList<Long>();
                        pinList.add(this.pendingContact.getRegId());
                        // false here gives the lookup view its tip background while the lookup
                        // runs.
                        this.setLookupHighlight(false);
                        this.pinLookup.lookup(pinList, new PinLookupHelper.PinLookupCallback() {
                            @Override
                            public final void onLookupComplete(final boolean success, final HashMap<Long, String> pins) {
                                // On success every returned pin opens an invite; on failure the
                                // email of pendingContact is used instead.
                                if (success) {
                                    for (final Map.Entry<Long, String> entry : pins.entrySet()) {
                                        final String userPin = entry.getValue();
                                        InviteHelper.openInviteWithPin(EnterpriseContactSearchActivity.this, userPin);
                                    }
                                }
                                else {
                                    EnterpriseContactSearchActivity.this.sendInvite(EnterpriseContactSearchActivity.this.pendingContact.getEmail());
                                }
                            }

                            @Override
                            public final String getLookupId() {
                                return "regid_to_pin_lookup";
                            }
                        });
                        break;
                    }
                    if (TextUtils.isEmpty(contactItem.getEmail())) {
                        continue;
                    }
                    this.sendInvite(contactItem.getEmail());
                    break;
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void populateMenu(final ActionMode mode, final Menu menu, final ArrayList menuObjects) {
        // An empty selection leaves the menu untouched.
        if (menuObjects.size() > 0) {
            boolean isOnlyCloudUser = true;
            for (final ContactItem item : (ArrayList<ContactItem>)menuObjects) {
                // Any local contact in the selection ends the action mode; only an all-directory
                // selection gets the cloud menu.
                if (item.type == ContactType.CONTACT) {
                    isOnlyCloudUser = false;
                    break;
                }
            }
            if (isOnlyCloudUser) {
                menu.clear();
                mode.getMenuInflater().inflate(R.menu.actionmode_cloud_directory_user, menu);
                // Single choice keeps the action mode on one person, whose name becomes the title
                // and whose state picks the visible items.
                this.selectionHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                this.selectionHelper.setTitle(((ContactItem)menuObjects.get(0)).getName());
                this.updateMenuItems(menu, (ContactItem)menuObjects.get(0));
            }
            else {
                this.selectionHelper.finishActionMode();
            }
        }
    }

    private void updateMenuItems(final Menu menu, final ContactItem contactItem) {
        // With no item, both menu entries are hidden.
        if (contactItem == null) {
            setMenuItemVisibility(menu, false, false);
            return;
        }
        final String contactUri = contactItem.getUri();
        // Existing contacts can only be viewed, others can only be invited
        if (!StringUtils.isEmpty(contactUri) && Alaskaki.getDataModel().getContactUri(contactUri) == TriState.YES) {
            // A URI the data model reports as a known contact (YES) shows only view profile;
            // anything else, including no URI, shows only invite.
            setMenuItemVisibility(menu, false, true);
        }
        else {
            setMenuItemVisibility(menu, true, false);
        }
    }

    private static void setMenuItemVisibility(final Menu menu, final boolean inviteItemVisible, final boolean viewProfileItemVisible) {
        // A null menu, or a menu lacking either entry, is ignored instead of failing.
        if (menu == null) {
            return;
        }
        final MenuItem inviteItem = menu.findItem(R.id.actionmode_add_contacts);
        final MenuItem viewProfileItem = menu.findItem(R.id.actionmode_view_profile);
        if (inviteItem != null) {
            inviteItem.setVisible(inviteItemVisible);
        }
        if (viewProfileItem != null) {
            viewProfileItem.setVisible(viewProfileItemVisible);
        }
    }

    private String getSearchTextExtra() {
        // Null when the launcher passed no search text.
        return this.getIntent().getStringExtra("search_text");
    }

    private void runSearch(final String searchText) {
        // Every search, immediate or delayed, goes through here, so includeNonActivated always
        // applies.
        this.directorySearch.search(searchText, this.includeNonActivated);
    }

    private final class ContactAdapter extends ObservableValueAdapter
    {
        /**
         * One listener shared by every row; it locates its row through the checkbox tag that
         * createView sets.
         */
        private CompoundButton.OnCheckedChangeListener checkListener;

        @Override
        protected final Object getKey(final Object item) {
            return ((ContactItem)item).getKey();
        }

        @Override
        public final void bindView(final View view, final Object item) throws ObservableException {
            final ContactItem contactItem = (ContactItem)item;
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.nameText.setText(contactItem.getName());
            if (contactItem.type == ContactType.CONTACT) {
                holder.avatar.setContent(contactItem.user);
                holder.emailText.setVisibility(View.GONE);
                this.clearInfo(holder);
            }
            else {
                final CloudUser idpUser = contactItem.cloudUser;
                final UserProfile profile = idpUser.linkedUser;
                if (profile != null) {
                    holder.avatar.setContent(profile);
                }
                else {
                    holder.avatar.setContent(idpUser.getAvatar());
                }
                if (StringUtils.isEmpty(idpUser.info)) {
                    this.clearInfo(holder);
                }
                else {
                    holder.infoText.setText(idpUser.info);
                    holder.infoText.setVisibility(View.VISIBLE);
                }
                final boolean showEmail = !contactItem.getName().equals(contactItem.getEmail());
                if (showEmail) {
                    holder.emailText.setText(contactItem.getEmail());
                    holder.emailText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.emailText.setVisibility(View.GONE);
                }
            }
            // Checkboxes appear only in multi-select modes.
            holder.checkBox.setVisibility((!EnterpriseContactSearchActivity.this.isEnterpriseMode()) ? View.GONE : View.VISIBLE);
            final boolean selected = EnterpriseContactSearchActivity.this.selectedContacts.contains(contactItem);
            // The activated state highlights selected rows independently of whether the checkbox
            // is shown.
            view.setActivated(selected);
            final CheckBox checkBox = holder.checkBox;
            // Detach the listener so restoring the state does not count as a user change
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selected);
            // Reattached after setChecked so later taps by the user still reach the selection
            // logic.
            checkBox.setOnCheckedChangeListener(checkListener);
        }

        /**
         * listModel is the sorted, derived result list built in onCreate.
         */
        public ContactAdapter(final Value<List<ContactItem>> listModel) {
            super(listModel);
            this.checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The tag is the row view, set in createView; without it the change is
                    // ignored.
                    final View row = (View)buttonView.getTag();
                    if (row != null) {
                        final int position = EnterpriseContactSearchActivity.this.resultsList.getPositionForView(row);
                        final ContactItem contactItem = (ContactItem)EnterpriseContactSearchActivity.this.resultsList.getItemAtPosition(position);
                        // Multi-select modes mirror the checkbox into the set. Single-select adds
                        // on check and starts the pin lookup, while unchecking there leaves the
                        // set unchanged.
                        if (EnterpriseContactSearchActivity.this.isEnterpriseMode()) {
                            if (isChecked) {
                                EnterpriseContactSearchActivity.this.selectedContacts.add(contactItem);
                            }
                            else {
                                EnterpriseContactSearchActivity.this.selectedContacts.remove(contactItem);
                            }
                        }
                        else if (isChecked) {
                            EnterpriseContactSearchActivity.this.selectedContacts.add(contactItem);
                            EnterpriseContactSearchActivity.this.lookupPins();
                        }
                        row.setActivated(isChecked);
                        EnterpriseContactSearchActivity.this.updateSelectionUi();
                    }
                }
            };
        }

        @Override
        public final View createView(final int position, final View convertView, final ViewGroup parent) {
            final View view = LayoutInflater.from(EnterpriseContactSearchActivity.this).inflate(R.layout.list_item_enterprise_user, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.avatar = (AvatarView)view.findViewById(R.id.contact_avatar);
            holder.nameText = (TextView)view.findViewById(R.id.contact_name);
            holder.infoText = (TextView)view.findViewById(R.id.contact_info);
            holder.emailText = (TextView)view.findViewById(R.id.contact_email);
            holder.checkBox = (CheckBox)view.findViewById(R.id.select_contact_checkbox);
            holder.checkBox.setTag(view);
            holder.checkBox.setOnCheckedChangeListener(this.checkListener);
            view.setTag(holder);
            return view;
        }

        private void clearInfo(final ViewHolder holder) {
            // Clears the text as well as hiding it, so a reused row keeps no stale info.
            holder.infoText.setText("");
            holder.infoText.setVisibility(View.GONE);
        }

        final class ViewHolder
        {
            AvatarView avatar;
            TextView nameText;
            TextView emailText;
            TextView infoText;
            CheckBox checkBox;
        }
    }

    private final class QueryTextListener implements SearchView.OnQueryTextListener
    {
        @Override
        public final boolean onQueryTextSubmit(final String newText) {
            return false;
        }

        // Debounces typing: a search runs only after a second without further changes
        @Override
        public final boolean onQueryTextChange(final String query) {
            // Debounces typing by one second; for example, "a" at 0 ms and "an" at 400 ms cancel
            // the first search, and only "an" runs, at about 1400 ms. Each non-empty change also
            // shows the lookup view with a transparent background.
            if (query.length() > 0) {
                EnterpriseContactSearchActivity.this.setLookupHighlight(true);
                // Only a search posted less than a second ago can still be pending, so older
                // runnables are left alone.
                if (EnterpriseContactSearchActivity.this.lastSearchTime + 1000L > System.currentTimeMillis()) {
                    Logger.info("Cancel search");
                    EnterpriseContactSearchActivity.this.handler.removeCallbacks(EnterpriseContactSearchActivity.this.searchRunnable);
                }
                EnterpriseContactSearchActivity.this.lastSearchTime = System.currentTimeMillis();
                EnterpriseContactSearchActivity.this.searchRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        EnterpriseContactSearchActivity.this.runSearch(query);
                    }
                };
                EnterpriseContactSearchActivity.this.handler.postDelayed(EnterpriseContactSearchActivity.this.searchRunnable, 1000L);
            }
            else {
                // An empty query cancels any pending search, empties the directory results and
                // hides the count header.
                EnterpriseContactSearchActivity.this.handler.removeCallbacks(EnterpriseContactSearchActivity.this.searchRunnable);
                EnterpriseContactSearchActivity.this.directorySearch.clear();
                EnterpriseContactSearchActivity.this.resultsHeader.setVisibility(View.GONE);
            }
            return true;
        }
    }

    public enum SearchMode
    {
        CLOUD_DS_SEARCH("CloudDS"),
        CLOUD_DS_SEARCH_MULTI_SELECT("CloudDSMultiSelect"),
        ENTERPRISE_SEARCH("Enterprise");

        private final String label;

        private SearchMode(final String label) {
            this.label = label;
        }

        public static com.norvanor.ui.activities.EnterpriseContactSearchActivity.SearchMode fromString(final String searchMode) {
            // Null and "CloudDS" both give CLOUD_DS_SEARCH; any other unmatched text, not only
            // "Enterprise", gives ENTERPRISE_SEARCH.
            if (searchMode == null) {
                return SearchMode.CLOUD_DS_SEARCH;
            }
            if ("CloudDS".equals(searchMode)) {
                return SearchMode.CLOUD_DS_SEARCH;
            }
            if ("CloudDSMultiSelect".equals(searchMode)) {
                return SearchMode.CLOUD_DS_SEARCH_MULTI_SELECT;
            }
            return SearchMode.ENTERPRISE_SEARCH;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    /**
     * Collects the registration ids of selected directory users that lack a hex pin; if there are
     * none it finishes at once, otherwise it asks the pin helper and decides in the callback
     * whether to finish, warn then finish, or warn and stay.
     */
    final void lookupPins() {
        final Iterator iterator = this.selectedContacts.iterator();
        final List<Long> pinList = new ArrayList<Long>();
        while (iterator.hasNext()) {
            final ContactItem contact = (ContactItem)iterator.next();
            // Local contacts never need a lookup, and directory users with a hex pin already have
            // one.
            if (contact.type != ContactType.CLOUD_USER) {
                continue;
            }
            final CloudUser user = contact.cloudUser;
            if (isInvitable(user.pin)) {
                continue;
            }
            pinList.add(user.regId);
        }
        if (pinList.size() > 0) {
            this.pinLookup.lookup(pinList, new PinLookupHelper.PinLookupCallback() {
                @Override
                public final void onLookupComplete(final boolean success, final HashMap<Long, String> pins) {
                    // Hidden first so the lookup view is gone whatever the outcome.
                    EnterpriseContactSearchActivity.this.hideLookupView();
                    if (success) {
                        // Writes each returned pin into the directory user it belongs to, matched
                        // by registration id; users already holding a hex pin or absent from the
                        // reply keep their value.
                        for (final ContactItem contact : EnterpriseContactSearchActivity.this.selectedContacts) {
                            if (contact.type != ContactType.CLOUD_USER) {
                                continue;
                            }
                            final CloudUser user = contact.cloudUser;
                            if (isInvitable(user.pin)) {
                                continue;
                            }
                            if (!pins.containsKey(user.regId)) {
                                continue;
                            }
                            user.pin = pins.get(user.regId);
                        }
                    }
                    final List<String> namesMissingPin = new ArrayList<String>();
                    // Counts every selected item, local or directory, whose getPin is not a hex
                    // id, checked after the pins were filled in.
                    for (final ContactItem contact : EnterpriseContactSearchActivity.this.selectedContacts) {
                        if (isInvitable(contact.getPin())) {
                            continue;
                        }
                        namesMissingPin.add(contact.getName());
                    }
                    final int missingPinCount = namesMissingPin.size();
                    // With nothing missing the selection is returned straight away.
                    if (missingPinCount == 0) {
                        EnterpriseContactSearchActivity.this.finishWithSelection();
                    }
                    else if (EnterpriseContactSearchActivity.this.isEnterpriseMode()) {
                        final String namesToShow = TextUtils.join("\n", namesMissingPin);
                        String dialogMsg;
                        // One missing person gets a message naming them; several get one of two
                        // messages, depending on whether any selected item has a usable pin.
                        if (missingPinCount == 1) {
                            dialogMsg = EnterpriseContactSearchActivity.this.getResources().getString(R.string.enterprise_user_search_single_pin_lookup_failed, new Object[] { namesToShow });
                        }
                        else {
                            boolean someInvitable = false;
                            final Iterator<ContactItem> selectedIterator = EnterpriseContactSearchActivity.this.selectedContacts.iterator();
                            while (selectedIterator.hasNext()) {
                                if (isInvitable(selectedIterator.next().getPin())) {
                                    someInvitable = true;
                                    break;
                                }
                            }
                            dialogMsg = EnterpriseContactSearchActivity.this.getResources().getString(someInvitable ? R.string.enterprise_user_search_multiple_pin_lookup_failed : R.string.enterprise_user_search_all_pin_lookup_failed);
                        }
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EnterpriseContactSearchActivity.this, R.style.BBMAppTheme_dialog);
                        dialogBuilder.setMessage(dialogMsg);
                        dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                // After the warning the selection is still returned;
                                // finishWithSelection then leaves out directory users without a
                                // hex pin.
                                EnterpriseContactSearchActivity.this.finishWithSelection();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                    else {
                        // Single-select mode shows a failure message, clears the selection and
                        // keeps the screen open so another person can be picked.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EnterpriseContactSearchActivity.this, R.style.BBMAppTheme_dialog);
                        dialogBuilder.setMessage(R.string.cloud_directory_contact_chat_failed);
                        dialogBuilder.setPositiveButton(R.string.button_ok, null);
                        dialogBuilder.create().show();
                        EnterpriseContactSearchActivity.this.selectedContacts.clear();
                    }
                }

                @Override
                public final String getLookupId() {
                    return "regid_to_pin_lookup";
                }
            });
        }
        else {
            this.finishWithSelection();
        }
    }

    final void finishWithSelection() {
        // Directory users are passed on only with a hex pin, as JSON from toJson; local contacts
        // only with a non-empty URI; every other item is dropped. Both extras are always set, even
        // when empty, and the result is always RESULT_OK.
        final ArrayList<String> contactUris = new ArrayList<String>();
        final JSONArray cloudUsers = new JSONArray();
        for (final ContactItem contact : this.selectedContacts) {
            if (contact.type == ContactType.CLOUD_USER && isInvitable(contact.getPin())) {
                cloudUsers.put(contact.cloudUser.toJson());
            }
            else {
                if (contact.type != ContactType.CONTACT || StringUtils.isEmpty(contact.user.uri)) {
                    continue;
                }
                contactUris.add(contact.user.uri);
            }
        }
        final Intent result = new Intent();
        result.putExtra("com.norvanor.selectedCloudDSUsers", cloudUsers.toString());
        result.putStringArrayListExtra("com.norvanor.selectedContacts", contactUris);
        this.setResult(Activity.RESULT_OK, result);
        this.finish();
    }

    public final void sendInvite(final String userPin) {
        // Wraps the single string into a one-element array for the email invite helper.
        InviteHelper.sendEmailInvite(this, new String[] { userPin });
    }

    /**
     * A row click flips the row's checkbox, so it takes the same path through checkListener as a
     * tap on the box itself; rows without a ViewHolder tag are ignored.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder)view.getTag();
            if (holder != null) {
                final ContactItem contactItem = (ContactItem)EnterpriseContactSearchActivity.this.adapter.getItem(position);
                final boolean alreadyChecked = EnterpriseContactSearchActivity.this.selectedContacts.contains(contactItem);
                holder.checkBox.setChecked(!alreadyChecked);
            }
        }
    };
    private final SearchView.OnQueryTextListener queryListener = new QueryTextListener();
    /**
     * Re-evaluated while started between onResume and onPause; it reflects directory search state
     * into the status text, lookup view and count header.
     */
    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            if (EnterpriseContactSearchActivity.this.directorySearch != null) {
                // State 2 shows the search-failed text in white on red; state 0 shows the outcome
                // of a finished search; any other state leaves the views as they are.
                switch (EnterpriseContactSearchActivity.this.directorySearch.getState()) {
                    case 2: {
                        EnterpriseContactSearchActivity.this.hideLookupView();
                        EnterpriseContactSearchActivity.this.statusText.setVisibility(View.VISIBLE);
                        EnterpriseContactSearchActivity.this.statusText.setBackgroundColor(EnterpriseContactSearchActivity.this.getResources().getColor(R.color.search_result_error_red));
                        EnterpriseContactSearchActivity.this.statusText.setText(EnterpriseContactSearchActivity.this.getString(R.string.cloud_directory_search_failed));
                        EnterpriseContactSearchActivity.this.statusText.setTextColor(Color.WHITE);
                        break;
                    }
                    case 0: {
                        EnterpriseContactSearchActivity.this.hideLookupView();
                        final int numResults = EnterpriseContactSearchActivity.this.directorySearch.getResults().size();
                        // No results show the no-result text in grey and hide the count header.
                        if (numResults == 0) {
                            EnterpriseContactSearchActivity.this.statusText.setText(EnterpriseContactSearchActivity.this.getText(R.string.in_app_search_screen_no_result));
                            EnterpriseContactSearchActivity.this.statusText.setBackgroundColor(Color.TRANSPARENT);
                            EnterpriseContactSearchActivity.this.statusText.setTextColor(EnterpriseContactSearchActivity.this.getResources().getColor(android.R.color.secondary_text_light));
                            EnterpriseContactSearchActivity.this.statusText.setVisibility(View.VISIBLE);
                            EnterpriseContactSearchActivity.this.resultsHeader.setVisibility(View.GONE);
                        }
                        else {
                            // When the total count exceeds the number returned, say 40 against 25,
                            // a white banner offers the more-results text and the header still
                            // shows 25 as the plural count.
                            if (EnterpriseContactSearchActivity.this.directorySearch.getTotalCount() > numResults) {
                                EnterpriseContactSearchActivity.this.statusText.setText(EnterpriseContactSearchActivity.this.getText(R.string.cloud_directory_search_more_results));
                                EnterpriseContactSearchActivity.this.statusText.setBackgroundColor(EnterpriseContactSearchActivity.this.getResources().getColor(R.color.connection_status_background));
                                EnterpriseContactSearchActivity.this.statusText.setTextColor(Color.WHITE);
                                EnterpriseContactSearchActivity.this.statusText.setVisibility(View.VISIBLE);
                            }
                            else {
                                EnterpriseContactSearchActivity.this.statusText.setVisibility(View.GONE);
                            }
                            EnterpriseContactSearchActivity.this.resultsHeader.setVisibility(View.VISIBLE);
                            EnterpriseContactSearchActivity.this.matchCountText.setText(EnterpriseContactSearchActivity.this.getResources().getQuantityString(R.plurals.search_number_of_results, numResults, new Object[] { String.valueOf(numResults) }));
                        }
                        break;
                    }
                }
            }
        }
    };
}
