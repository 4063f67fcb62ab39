/*
 * Builds a team chat, either starting a new conversation with a subject or inviting more people
 * into the conversation named by the "conversation_uri" extra. Typing in the SearchView triggers a
 * debounced directory search. A derived, sorted list merges resolved user profiles with cloud
 * directory users into the result rows. Checking a row puts the contact in m_selectedContacts and,
 * for directory users with no valid PIN, starts a reg-id-to-PIN lookup. refreshSelection then
 * moves the contacts that qualify into ContactSelection, which feeds the selected-users list and
 * the JSON invitee list sent with the start or invite request. Two monitors, started in onResume
 * and stopped in onPause, keep the toolbar button and the search status banner in step with
 * observable state.
 */
package com.norvanor.ui.activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.SortedList;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageEditText;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.util.ContactItem;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.SubstringMatcher;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.cloud.CloudUser;
import com.norvanor.util.directory.DirectorySearchManager;
import com.norvanor.util.directory.PinLookupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many listeners, monitors and helpers are fields initialised at construction and declared further
 * down, so selection, m_searchManager and the monitors already exist before onCreate wires them to
 * views.
 */
public class TeamChatSetupActivity extends BaliChildActivity {

    // Wait to send query changes at least so many msec after the previous one.
    private final long searchDelayMs = 500;

    /**
     * Bound to the main looper in onCreate, so the debounced m_searchManager.search calls run on
     * the UI thread.
     */
    private Handler handler;

    /**
     * Kept so that a query change inside the delay window can remove the search that is still
     * waiting.
     */
    private Runnable m_searchRunnable;
    /**
     * Starts at 0, so the first query change never finds anything to cancel.
     */
    private long m_lastSearchTime = 0;

    /**
     * Cleared only when the intent carries "conversation_uri". It then picks the title, the button
     * label, whether the subject or the protected message is shown, and whether the positive
     * button starts a conference or invites.
     */
    private boolean m_isNewChat = true;
    private String m_conversationUri;
    /**
     * URIs of the active participants, passed to the contact picker so they can't be picked again.
     * They are cleared and rebuilt while any participant profile is still undecided.
     */
    private ArrayList<String> m_excludedUris = new ArrayList<String>();
    /**
     * Reg ids of the active participants. Search results carrying one of these ids are left out.
     */
    HashSet<Long> excludedRegIds = new HashSet<Long>();
    private TextView m_statusText;
    private View m_lookupView;
    private ListView m_searchResultsList;
    private View m_selectedUsersLayout;
    private ImageButton m_addContactButton;
    private View m_contactsEmptyLayout;
    private LinearLayout m_teamChatParent;

    private TextView m_listTypeHeader;

    /**
     * Set only by m_subjectWatcher, so it reports whether the subject field has text, not the
     * search query. selectionTask reads it to let a new chat start with a subject and no invitees.
     */
    private MutableValue<Boolean> m_queryNonEmpty = new MutableValue<>(false);

    /**
     * Rows the user has checked, including ones still waiting for a PIN. Only entries that pass
     * refreshSelection reach selection. The set is cleared when the search query becomes empty.
     */
    HashSet<ContactItem> m_selectedContacts = new HashSet<>();
    /**
     * PINs from earlier lookups, keyed by reg id. compute reapplies them to fresh CloudUser
     * results, so a repeated search keeps PINs that were already found.
     */
    HashMap<Long, String> m_pinOverrides = new HashMap<>();

    /**
     * Registered as a consumer of the primary data store only between onResume and onPause.
     */
    private final PinLookupHelper m_regIdLookup = new PinLookupHelper();

    /**
     * Orders by display name, with null names first. Two nulls compare equal, so null against
     * "Ann" gives -1. Non-null names compare case-insensitively, so "alice" against "Bob" is
     * negative and "Ann" against "ann" is 0. Both the search results and the selected list sort
     * with this.
     */
    public static int compareContacts(ContactItem lhs, ContactItem rhs) throws ObservableException {

        int result;

        String lhsName = lhs.getName();
        String rhsName = rhs.getName();

        if (lhsName == null) {

            result = (rhsName == null) ? 0 : -1;

        } else if (rhsName == null) {

            result = 1;

        } else if (lhsName.equals(rhsName)) {

            result = 0;

        } else {

            result = lhsName.compareToIgnoreCase(rhsName);
        }

        return result;
    }

    /**
     * A PIN counts only when it is non-null and InviteHelper.isHexId accepts it. Contacts without
     * such a PIN are purged after a lookup.
     */
    private static boolean isValidPin(String pin)
    {
        return pin != null && InviteHelper.isHexId(pin);
    }

    /**
     * The argument flips only the background: false shows the tip colour while a PIN lookup runs,
     * and true shows it transparent on every non-empty query. Either way the view becomes visible,
     * and only hideLookup hides it again.
     */
    private void setLookupHighlight(boolean on) {
        if (!on) {
            m_lookupView.setBackgroundColor(getResources().getColor(R.color.tech_tip_background));
        } else {
            m_lookupView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        m_lookupView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_care_chat_setup);

        m_teamChatParent = (LinearLayout) findViewById(R.id.team_chat_parent);
        // Setting the DISAPPEARING delay to zero makes views vanish at once when switching between
        // search and participant modes. This call expects the layout to provide a LayoutTransition
        // on this parent.
        m_teamChatParent.getLayoutTransition().setStartDelay(LayoutTransition.DISAPPEARING, 0);

        handler = new Handler(Looper.getMainLooper());

        // A conversation URI switches the screen to invite mode. loadConversationTask then
        // collects the existing participants so they are excluded from picking and from search
        // results.
        if (getIntent().hasExtra("conversation_uri")) {
            m_isNewChat = false;
            m_conversationUri = getIntent().getStringExtra("conversation_uri");
            loadConversationTask.start();
        }

        mButtonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        mButtonToolbar.setTitle(m_isNewChat ? R.string.team_care_chat_label : R.string.invitemore);
        mButtonToolbar.setPositiveButtonLabel(getString(m_isNewChat ? R.string.team_care_chat_start_action : R.string.invite));
        mButtonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.info("mButtonToolbar NegativeButton Clicked", TeamChatSetupActivity.class);
                finish();
            }
        });

        mButtonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Logger.info("mButtonToolbar PositiveButton Clicked", TeamChatSetupActivity.class);
                // New chat: a fresh random conversation URI is made, and a team-chat
                // StartConference request carries the trimmed subject and every selected invitee
                // as JSON. ConversationActivity is opened on that URI and this screen finishes.
                if (m_isNewChat) {

                    String subject = m_subjectEditText.getText().toString().trim();

                    String conversationUri = "bbmpim://conversation/" + ConversationText.randomConversationId();

                    ApiClient.Requests.StartConference request = BbmdsModel.Requests.startConference(conversationUri, selection.toJsonList());
                    request.teamChat();
                    request.subject(subject);

                    Alaskaki.getDataModel().sendRequest(request);

                    Intent intent = new Intent(TeamChatSetupActivity.this, ConversationActivity.class);
                    intent.putExtra("conversation_uri", conversationUri);
                    startActivity(intent);

                    finish();

                } else {

                    // Invite mode sends InviteToConference only when something is selected, but it
                    // finishes either way.
                    if (selection.items.size() > 0) {

                        ApiClient.Requests.InviteToConference request = BbmdsModel.Requests.inviteToConference(m_conversationUri, selection.toJsonList());
                        Alaskaki.getDataModel().sendRequest(request);           
                    }
                    
                    finish();                    
                }
                
                // Disabling the button keeps a second tap from sending another request while the
                // activity is finishing.
                view.setEnabled(false);
            }
        });

        findViewById(R.id.scan_subject_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current subject travels to the scanner as an extra. A successful scan
                // returns "SCAN_RESULT", which replaces the subject in onActivityResult.
                Intent scanIntent = new Intent(TeamChatSetupActivity.this, TeamChatBarcodeActivity.class);
                scanIntent.setAction("com.google.zxing.client.android.SCAN");
                scanIntent.putExtra("com.norvanor.ui.activities.DisplayCode128BarcodeActivity.BARCODE_CONTENTS", m_subjectEditText.getText().toString().trim());
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN_SUBJECT);
            }
        });

        m_addContactButton = (ImageButton) findViewById(R.id.add_bbm_contact);
        m_addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker result arrives under REQUEST_CODE_SELECT_CONTACT_INVITE. Current
                // participants are hidden from the picker through m_excludedUris.
                UiUtils.hideSoftKeyboard(TeamChatSetupActivity.this);

                Intent intent = new Intent(TeamChatSetupActivity.this, SelectContactActivity.class);
                intent.putExtra("com.norvanor.showifbusy", true);
                intent.putExtra("com.norvanor.showStartChatFromPin", false);
                intent.putExtra("com.norvanor.showprotectedcontacts", 3);
                intent.putStringArrayListExtra("com.norvanor.excludedcontacts", m_excludedUris);

                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT_INVITE);
                overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
            }
        });

        m_subjectEditText = (InlineImageEditText) findViewById(R.id.edit_chat_subject);
        m_subjectEditText.addTextChangedListener(m_subjectWatcher);

        // Caps the subject at 128 characters. The watcher added just above keeps m_queryNonEmpty
        // in step with the field.
        MaxLengthTextWatcher.attach(m_subjectEditText, 128);
        m_subjectEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_subjectEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // The DONE action, or a raw Enter key with no action id, hides the keyboard and
                // clears focus. Returning true consumes the event, so no other handling follows.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    UiUtils.hideSoftKeyboardAndClearFocus(TeamChatSetupActivity.this, true);
                    result = true;
                }
                return result;
            }
        });

        // Invite mode has no subject, so the subject row is hidden and the protected-invite
        // message is shown instead.
        if (!m_isNewChat) {

            findViewById(R.id.subject_view).setVisibility(View.GONE);
            m_subjectEditText.setVisibility(View.GONE);

            TextView protectedMessageView;
            protectedMessageView = (TextView) findViewById(R.id.protected_message);
            protectedMessageView.setText(getResources().getString(R.string.protected_mpc_invite_picker_message));

            Drawable endDrawable = Passphrases.getProtectedDrawable(this, true);
            // The drawable goes in the right slot for RTL layouts and the left slot otherwise,
            // which puts it on the start side either way.
            if (UiUtils.isRtlLayout()) {
                protectedMessageView.setCompoundDrawables(null, null, endDrawable, null);
            } else {
                protectedMessageView.setCompoundDrawables(endDrawable, null, null, null);
            }

            protectedMessageView.setVisibility(View.VISIBLE);
        }

        m_contactsEmptyLayout = findViewById(R.id.contacts_empty_layout);
        m_selectedUsersLayout = findViewById(R.id.selected_users_layout);

        m_searchView = (SearchView) findViewById(R.id.search_enterprise_users);
        m_searchView.setOnQueryTextListener(queryListener);

        ListView selectedList = (ListView) findViewById(R.id.selected_users);

        m_searchResultsLayout = findViewById(R.id.cloud_dir_search_results);
        m_searchResultsLayout.setBackgroundColor(Color.TRANSPARENT);

        registerForContextMenu(selectedList);

        m_searchResultsList = (ListView) findViewById(R.id.search_results_list_view);
        m_searchResultsList.setOnItemClickListener(m_itemClickListener);

        m_statusText = (TextView) findViewById(R.id.search_status_text);
        m_lookupView = findViewById(R.id.lookup);

        // Only a non-empty query yields rows. Resolved profiles that exist, match the query,
        // aren't excluded and have protection active come first. If any profile is still MAYBE,
        // the whole list is emptied until it resolves. Then every directory user with a
        // non-negative reg id that isn't excluded is added. If its linked profile was already
        // added, that profile row is removed, so the person appears once as a directory row.
        DerivedList<ContactItem> results = new DerivedList<ContactItem>() {

            @Override
            protected List<ContactItem> compute() throws ObservableException {

                SubstringMatcher matcher = SubstringMatcher.create(m_searchView.getQuery().toString());
                boolean foundProtected = false;
                List<ContactItem> searchResults = new ArrayList<ContactItem>();
                Hashtable<UserProfile, ContactItem> profileTable = new Hashtable<UserProfile, ContactItem>();

                List<CloudUser> cloudDirResults = m_searchManager.getResults();
                if (m_searchView.getQuery().length() != 0) {

                    List<UserProfile> profiles = m_service.getResolvedUsers().get();

                    if (!profiles.isEmpty()) {

                        for (UserProfile profile : profiles) {

                            if (profile.getExists() == TriState.MAYBE) {

                                foundProtected = true;

                            } else if (profile.getExists() == TriState.YES &&
                                    matcher.matches(ConversationText.rawName(profile)) &&
                                    !excludedRegIds.contains(profile.regId) && Passphrases.isProtectionActive(profile)) {

                                ContactItem resolvedResult = new ContactItem(profile);

                                searchResults.add(resolvedResult);
                                profileTable.put(profile, resolvedResult);
                            }
                        }
                    }

                    if (foundProtected) {

                        searchResults.clear();
                        profileTable.clear();

                        // A profile with an undecided share state empties the results.
                        return searchResults;
                    }

                    for (CloudUser result : cloudDirResults) {

                        // Filter out all the already-invited people.
                        if(result.regId >= 0 && !excludedRegIds.contains(result.regId)) {

                            // profileTable maps each added profile to its row, so the matching
                            // profile row can be swapped out here.
                            if (result.linkedUser != null && profileTable.get(result.linkedUser) != null) {

                                ContactItem existingResult = profileTable.get(result.linkedUser);
                                searchResults.remove(existingResult);
                            }

                            // The override is written into the CloudUser itself before it is
                            // wrapped, so the new ContactItem reports the looked-up PIN.
                            if (m_pinOverrides != null && m_pinOverrides.containsKey(result.regId)) {
                                result.pin = m_pinOverrides.get(result.regId);
                            }

                            searchResults.add(new ContactItem(result));
                        }
                    }

                    profileTable.clear();
                }

                return searchResults;
            }
        };

        // Sorted view over the derived results, read by the search adapter and by
        // m_searchStatusTask for its empty checks.
        m_searchResults = new SortedList<ContactItem>(results) {

            @Override
            public int compareItems(ContactItem lhs, ContactItem rhs) throws ObservableException {

                return TeamChatSetupActivity.compareContacts(lhs, rhs);
            }
        };

        m_searchAdapter = new SearchResultsAdapter(m_searchResults);
        m_searchResultsList.setAdapter(m_searchAdapter);

        // The selected list shows ContactSelection's sorted view, so adding or removing contacts
        // there updates it.
        m_selectedAdapter = new SelectedUsersAdapter(selection.sortedContacts);

        selectedList.setAdapter(m_selectedAdapter);

        m_listTypeHeader = (TextView) findViewById(R.id.list_type_header);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_CODE_SCAN_SUBJECT:
                    String contents = data.getStringExtra("SCAN_RESULT");
                    m_subjectEditText.setText(contents);
                    break;

                case REQUEST_CODE_SELECT_CONTACT_INVITE:
                    m_searchView.clearFocus();
                    if (data.getExtras() != null) {
                        final ArrayList<String> userUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
                        // The DerivedList is evaluated once with get(). It resolves each returned
                        // URI to a profile and keeps only non-null profiles whose existence is
                        // YES.
                        List<UserProfile> profiles = new DerivedList<UserProfile>() {
                            @Override
                            protected List<UserProfile> compute() {
                                List<UserProfile> resultList = new ArrayList<UserProfile>();
                                if (userUris != null) {
                                    for (String userUri : userUris) {
                                        if (userUri != null) {
                                            UserProfile profile = Alaskaki.getDataModel().getUser(userUri);
                                            if (profile != null && profile.getExists() == TriState.YES) {
                                                resultList.add(profile);
                                            }
                                        }
                                    }
                                }
                                return resultList;
                            }
                        }.get();
                        for (UserProfile profile : profiles) {
                            // Only profiles with a non-negative reg id that isn't selected yet are
                            // added. addContact would also skip a duplicate reg id.
                            if (profile.regId >= 0) {
                                if (!selection.containsRegId(profile.regId))
                                {
                                    selection.addContact(new ContactItem(profile));
                                }
                            }
                        }

                        if (selection.items.size() > 0) {
                            m_contactsEmptyLayout.setVisibility(View.GONE);
                        }
                        // Clear out anything that's been entered so result list hides
                        if (userUris != null && userUris.size() > 0) {
                            m_searchView.setQuery("", false);
                        }
                        m_searchView.requestFocus();
                    }

                    break;
            }
        }
    }

    /**
     * Registered only on the selected-users list. The long-pressed row is stored in m_contextUser
     * for onContextItemSelected, and the menu header shows its name above a single Remove action.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        m_contextUser = (ContactItem) m_selectedAdapter.getItem(info.position);

        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.context_menu_header, m_teamChatParent, false);

        InlineImageTextView headerText = (InlineImageTextView) headerView.findViewById(R.id.context_header);
        headerText.setText(m_contextUser.getName());

        menu.setHeaderView(headerView);

        menu.add(Menu.NONE, R.id.actionmode_menu_item_enterprise_contact_remove, Menu.NONE, R.string.remove);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.actionmode_menu_item_enterprise_contact_remove:
                ContactItem contact = m_contextUser;
                m_searchView.clearFocus();
                // Removes the contact from both the list and the reg-id index. The empty
                // placeholder then follows the adapter's remaining count.
                selection.removeContact(contact);

                if (m_selectedAdapter.getCount() > 0) {
                    m_contactsEmptyLayout.setVisibility(View.GONE);
                } else {
                    m_contactsEmptyLayout.setVisibility(View.VISIBLE);
                }

                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {

        // Pausing and resuming mirror each other: the search manager, the PIN-lookup consumer and
        // both monitors run only while the activity is in the foreground.
        m_searchManager.pause();
        Alaskaki.getPrimaryDataStore().removeConsumer(this.m_regIdLookup);

        m_searchStatusTask.stop();
        selectionTask.stop();

        super.onPause();
    }

    @Override
    public void onResume() {

        // The search manager resumes and the lookup helper is registered before the monitors
        // start, so their first evaluation sees live objects.
        m_searchManager.resume();
        Alaskaki.getPrimaryDataStore().addConsumer(this.m_regIdLookup);

        m_searchStatusTask.start();
        selectionTask.start();

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch(item.getItemId()) {

            // Every current result row is added to m_selectedContacts, and bindView shows those
            // rows as checked. No PIN lookup or refreshSelection runs here, so selection itself is
            // not changed by this.
            case R.id.menu_select_all_contact:
                int searchAdapterCount = m_searchAdapter.getCount();
                for (int i = 0; i < searchAdapterCount; i++) {
                    if (!m_selectedContacts.contains(m_searchAdapter.getItem(i))) {
                        m_selectedContacts.add((ContactItem) m_searchAdapter.getItem(i));
                        m_searchAdapter.notifyDataSetChanged();
                    }
                }
                result = true;
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Satisfied once the participant list for m_conversationUri has loaded. Each active
     * participant's URI is excluded, and so is its reg id when the profile exists. A MAYBE profile
     * clears the URIs and returns false so the next evaluation rebuilds them. For example, A(YES)
     * and B(MAYBE) first give false; once both are YES the URIs become [A, B], and the reg ids of
     * A and B are excluded.
     */
    private ConditionalMonitor loadConversationTask = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {

            ObservableList<Conversation> conversations = Alaskaki.getDataModel().observeParticipant(new ConversationFilter().setConversationUriFilter(m_conversationUri));

            boolean done = !conversations.isPending();

            if (done) {
                for (Conversation conversation : conversations.get()) {

                    if (conversation.state == Conversation.ConversationState.Active) {

                        m_excludedUris.add(conversation.userUri);

                        // get the profile of the participant
                        UserProfile profile = Alaskaki.getDataModel().getUser(conversation.userUri);

                        if (profile.getExists() == TriState.MAYBE) {
                            m_excludedUris.clear();
                            return false;
                        } else if (profile.getExists() == TriState.YES) {
                            // add its regid in the regids in regid list
                            excludedRegIds.add(profile.regId);
                        }
                    }
                }
            }
            return done;
        }
    };

    /**
     * Enables the positive button when at least one invitee is selected, or in a new chat when the
     * subject has text. In invite mode an empty selection leaves it disabled.
     */
    private ObservableMonitor selectionTask = new ObservableMonitor() {
        @Override
        public final void evaluate() throws ObservableException {
            mButtonToolbar.setPositiveButtonEnabled(selection.items.size() > 0 || (m_queryNonEmpty.get() && m_isNewChat));
        }
    };

    private ButtonToolbar mButtonToolbar;
    private InlineImageEditText m_subjectEditText;
    private TextWatcher m_subjectWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // this method intentionally left blank
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // this method intentionally left blank
        }

        @Override
        public final void afterTextChanged(Editable s) {
            m_queryNonEmpty.setValue(s != null && s.length() > 0);
        }
    };

    SearchView m_searchView;
    private View m_searchResultsLayout;
    private ContactItem m_contextUser;

    public ContactSelection selection = new ContactSelection();

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // A non-empty query switches to search mode and hides the participant views. Searches are
        // debounced: changes at t=0 and t=300 ms remove the first runnable, since 0+500 > 300, and
        // only "query at 300" runs at 800 ms. A search therefore runs only after typing pauses for
        // searchDelayMs, and each one uses the query captured in its own runnable.
        @Override
        public final boolean onQueryTextChange(final String query) {

            if (query.length() > 0) {

                setLookupHighlight(true);
                m_statusText.setVisibility(View.GONE);
                m_searchResultsLayout.setVisibility(View.VISIBLE);
                m_selectedUsersLayout.setVisibility(View.GONE);
                m_addContactButton.setVisibility(View.GONE);
                findViewById(R.id.subject_view).setVisibility(View.GONE);
                findViewById(R.id.protected_message).setVisibility(View.GONE);
                findViewById(R.id.cloud_directory_shadow).setVisibility(View.GONE);
                m_listTypeHeader.setText(getText(R.string.team_care_chat_search_results));

                // Cancel the last search
                if (m_lastSearchTime + searchDelayMs > System.currentTimeMillis()) {
                    Logger.debug("Cancel search");
                    handler.removeCallbacks(m_searchRunnable);
                }

                m_lastSearchTime = System.currentTimeMillis();

                m_searchRunnable = new Runnable() {
                    public void run() {
                        m_searchManager.search(query, false);
                    }
                };
                handler.postDelayed(m_searchRunnable, searchDelayMs);

            } else {

                // An empty query returns to participant mode. The directory results are cleared,
                // and so are any checked rows that never reached selection.
                if (selection.items.size() > 0) {
                    m_contactsEmptyLayout.setVisibility(View.GONE);
                }
                if (m_searchView.getQuery().length() != 0) {
                    m_searchView.setQuery("", false);
                }
                m_searchManager.clear();
                m_selectedContacts.clear();
                m_searchResultsLayout.setVisibility(View.GONE);
                m_selectedUsersLayout.setVisibility(View.VISIBLE);
                m_addContactButton.setVisibility(View.VISIBLE);
                // The subject row comes back only for a new chat, and the protected message only
                // in invite mode, matching what onCreate set up.
                if(m_isNewChat) {
                    findViewById(R.id.subject_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.protected_message).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.cloud_directory_shadow).setVisibility(View.VISIBLE);
                m_listTypeHeader.setText(getText(R.string.team_care_chat_participants));

            }
            return true;
        }

        @Override
        public final boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling. Searching is
            // driven only by text changes.
            return false;
        }
    };

    private SortedList<ContactItem> m_searchResults;

    private SearchResultsAdapter m_searchAdapter;
    private SelectedUsersAdapter m_selectedAdapter;

    /**
     * items holds the invitees in insertion order, sortedContacts is the name-sorted view the
     * selected list shows, and byRegId indexes items by reg id. All three must change together.
     */
    public final class ContactSelection {

        com.norvanor.util.ObservableList<ContactItem> items = new com.norvanor.util.ObservableList<ContactItem>();
        SortedList<ContactItem> sortedContacts = new SortedList<ContactItem>(items) {

            @Override
            public final int compareItems(ContactItem lhs, ContactItem rhs) throws ObservableException {
                return TeamChatSetupActivity.compareContacts(lhs, rhs);
            }
        };

        Hashtable<Long, ContactItem> byRegId = new Hashtable<Long, ContactItem>();

        /**
         * A contact whose reg id is already present is ignored, so the same person reached through
         * a profile and through the directory is added once.
         */
        public final void addContact(ContactItem contact)
        {
            if(!byRegId.containsKey(contact.getRegId())) {
                items.add(contact);
                byRegId.put(contact.getRegId(), contact);
            }
        }

        public final void removeContact(ContactItem contact)
        {
            items.remove(contact);
            byRegId.remove(contact.getRegId());
        }

        public final boolean containsRegId(long regId)
        {
            return byRegId.containsKey(regId);
        }

        /**
         * Walks items in insertion order. Contacts with a user URI become {"userUri"}; the rest
         * are sent by regId, pin and displayName with applyProtected set. An invitee whose JSON
         * can't be built is left out rather than failing the whole list.
         */
        public final List<JSONObject> toJsonList() {

            List<JSONObject> result = new ArrayList<JSONObject>();

            for (ContactItem contact : items.getItems()) {

                String userUri = contact.getUri();
                String pin = contact.getPin();
                long regId = contact.getRegId();
                String displayName = contact.getName();

                JSONObject invitee = null;
                if (StringUtils.isEmpty(userUri)) {
                    invitee = contactJson(regId, pin, displayName);
                } else {
                    invitee = userUriJson(userUri);
                }
                if (invitee != null) {
                    result.add(invitee);
                }
            }

            return result;
        }

        private JSONObject userUriJson(String userUri) {

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("userUri", userUri);

            } catch (JSONException e) {

                jsonObject = null;
            }

            return jsonObject;
        }

        private JSONObject contactJson(long regId, String pin, String displayName) {
            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("regId", regId);
                jsonObject.put("pin", pin);
                jsonObject.put("displayName", displayName);
                jsonObject.put("applyProtected", true);

            } catch (JSONException e) {

                jsonObject = null;
            }

            return jsonObject;
        }
    }

    private final class SelectedUsersAdapter extends ObservableValueAdapter {

        public SelectedUsersAdapter(Value<List<ContactItem>> objects) {
            super(objects);
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {

            // Selected rows reuse the search row layout but hide the checkbox, since removal goes
            // through the context menu.
            View listViewItem = LayoutInflater.from(TeamChatSetupActivity.this).inflate(R.layout.list_item_enterprise_user, parent, false);
            SelectedViewHolder listViewHolder = new SelectedViewHolder();

            listViewHolder.avatar = (AvatarView) listViewItem.findViewById(R.id.contact_avatar);
            listViewHolder.nameText = (TextView) listViewItem.findViewById(R.id.contact_name);
            listViewHolder.infoText = (TextView) listViewItem.findViewById(R.id.contact_info);
            listViewHolder.emailText = (TextView) listViewItem.findViewById(R.id.contact_email);
            listViewHolder.checkBox = (CheckBox) listViewItem.findViewById(R.id.select_contact_checkbox);
            listViewHolder.checkBox.setVisibility(View.GONE);

            listViewItem.setTag(listViewHolder);
            return listViewItem;
        }

        @Override
        public final void bindView(final View view, Object object) throws ObservableException {

            ContactItem contact = (ContactItem) object;

            SelectedViewHolder holder = (SelectedViewHolder) view.getTag();
            holder.nameText.setText(contact.getName());

            // The email line appears only when the email differs from the display name and is not
            // empty.
            String email = "";
            if (!contact.getName().equals(contact.getEmail())) {
                email = contact.getEmail();
            }
            if (StringUtils.isEmpty(email)) {
                holder.emailText.setText("");
                holder.emailText.setVisibility(View.GONE);
            } else {
                holder.emailText.setText(email);
                holder.emailText.setVisibility(View.VISIBLE);
            }

            // Plain contacts take their avatar from the user profile and show no info line.
            // Directory users prefer the linked profile's avatar and show their info text when
            // present.
            if (contact.type == ContactItem.ContactType.CONTACT) {

                holder.avatar.setContent(contact.user);
                hideInfo(holder);

            } else {

                CloudUser result = contact.cloudUser;

                // Use already-stored UserProfile avatar first before
                // trying to initialize Avatar
                UserProfile profile = result.linkedUser;
                if (profile != null) {
                    holder.avatar.setContent(profile);
                } else {
                    holder.avatar.setContent(result.getAvatar());
                }

                if(StringUtils.isEmpty(result.info)) {
                    hideInfo(holder);
                } else {

                    String info;
                    info = result.info;
                    
                    holder.infoText.setText(info);
                    holder.infoText.setVisibility(View.VISIBLE);
                }
            }

            // Hidden again here as well as in createView, so a bound row never shows a checkbox.
            holder.checkBox.setVisibility(View.GONE);
        }

        private void hideInfo(SelectedViewHolder holder)
        {
            holder.infoText.setText("");
            holder.infoText.setVisibility(View.GONE);
        }

        final class SelectedViewHolder {

            AvatarView avatar;
            TextView nameText;
            TextView infoText;
            TextView emailText;
            CheckBox checkBox;
        }

        @Override
        public final Object getKey(Object object) {

            // The adapter identifies rows by the ContactItem key.
            return ((ContactItem) object).getKey();
        }
    }

    /**
     * The checkbox in each search row carries the row view as its tag, which is how
     * m_checkListener finds the row's position.
     */
    final class SearchViewHolder {

        AvatarView avatar;
        TextView nameText;
        TextView infoText;
        TextView emailText;
        CheckBox checkBox;
    }

    private final class SearchResultsAdapter extends ObservableValueAdapter {

        /**
         * Checking collects the reg id of every selected directory user without a valid PIN, not
         * only the new one, and looks them up together. If none need a lookup, the selection is
         * refreshed at once. Unchecking drops the row and any selection entry with the same
         * non-zero reg id.
         */
        private CompoundButton.OnCheckedChangeListener m_checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

                View view = (View) buttonView.getTag();
                // A checkbox not yet tagged with its row can't be mapped to a list position, so
                // the change is ignored.
                if (view == null) {
                    return;
                }

                int pos = m_searchResultsList.getPositionForView(view);
                ContactItem result = (ContactItem) m_searchResultsList.getItemAtPosition(pos);

                if (checked)
                {
                    m_selectedContacts.add(result);

                    // Start looking up RegIds.
                    Iterator<ContactItem> it = m_selectedContacts.iterator();
                    List<Long> regIds = new ArrayList<Long>();
                    while (it.hasNext()) {
                        ContactItem entry = it.next();
                        if (entry.type == ContactItem.ContactType.CLOUD_USER) {
                            CloudUser company = entry.cloudUser;
                            if (!isValidPin(company.pin)) {
                                regIds.add(company.regId);
                            }
                        }
                    }

                    if (regIds.size() > 0) {
                        try {
                            setLookupHighlight(false);
                            // Example: X (reg id 7, no PIN) and Y (valid PIN) are checked. The
                            // request covers [7]. If the reply maps 7, X gets that PIN and both
                            // are added. If it doesn't, X is purged and the single-failure message
                            // names X.
                            m_regIdLookup.lookup(regIds, new PinLookupHelper.PinLookupCallback() {
                                @Override
                                public void onLookupComplete(boolean success, HashMap<Long, String> regidToPin) {

                                    hideLookup();
                                    if (success) {
                                        // Storing the PINs in m_pinOverrides lets later searches
                                        // rebuild directory rows with them.
                                        m_pinOverrides.putAll(regidToPin);

                                        for (ContactItem result : m_selectedContacts) {
                                            if (result.type == ContactItem.ContactType.CLOUD_USER) {
                                                CloudUser company = result.cloudUser;
                                                if (!isValidPin(company.pin) && regidToPin.containsKey(company.regId)) {
                                                    company.pin = regidToPin.get(company.regId);
                                                }
                                            }
                                        }
                                    }

                                    // Purge
                                    List<ContactItem> filterList = new ArrayList<ContactItem>();
                                    for (ContactItem result : m_selectedContacts) {
                                        if (!isValidPin(result.getPin())) {
                                            filterList.add(result);
                                        }
                                    }
                                    m_selectedContacts.removeAll(filterList);
                                    int filterListSize = filterList.size();
                                    if (filterListSize != 0) {
                                        // The leading newline puts the name on its own line in the
                                        // single-failure message.
                                        String firstName = "\n" + filterList.get(0).getName();
                                        String message;
                                        // With several failures, the message depends on whether
                                        // any selected contact still has a valid PIN.
                                        if (filterListSize != 1) {
                                            boolean foundValidPin = false;
                                            for (ContactItem result : m_selectedContacts) {
                                                if (isValidPin(result.getPin())) {
                                                    foundValidPin = true;
                                                    break;
                                                }
                                            }
                                            message = getResources().getString(foundValidPin ? R.string.enterprise_user_search_multiple_pin_lookup_failed : R.string.enterprise_user_search_all_pin_lookup_failed);
                                        } else {
                                            message = getResources().getString(R.string.enterprise_user_search_single_pin_lookup_failed, firstName);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(TeamChatSetupActivity.this, R.style.BBMAppTheme_dialog);
                                        builder.setMessage(message);
                                        builder.setPositiveButton(R.string.button_ok, null);
                                        builder.create().show();
                                    }

                                    refreshSelection();
                                }

                                @Override
                                public String getLookupId() {
                                    return "regid_to_pin_lookup";
                                }
                            });

                        } catch (Exception e) {
                            // If the lookup throws, the banner is hidden and nothing is purged or
                            // refreshed.
                            Logger.debug("error in searching: " + e);
                            hideLookup();
                        }
                    } else {
                        refreshSelection();
                    }
                } else {

                    m_selectedContacts.remove(result);

                    if (result.getRegId() != 0) {

                        // Selection entries are matched by reg id because the item in selection
                        // may be a different ContactItem for the same person.
                        ContactItem contact = selection.byRegId.get(result.getRegId());
                        if (contact != null) {
                            selection.removeContact(contact);
                        }
                    }

                    m_searchAdapter.notifyDataSetChanged();
                }
            }
        };

        public SearchResultsAdapter(Value<List<ContactItem>> objects) {
            super(objects);
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {

            View listViewItem = LayoutInflater.from(TeamChatSetupActivity.this).inflate(R.layout.list_item_enterprise_user, parent, false);
            SearchViewHolder listViewHolder = new SearchViewHolder();

            listViewHolder.avatar = (AvatarView) listViewItem.findViewById(R.id.contact_avatar);
            listViewHolder.nameText = (TextView) listViewItem.findViewById(R.id.contact_name);
            listViewHolder.infoText = (TextView) listViewItem.findViewById(R.id.contact_info);
            listViewHolder.emailText = (TextView) listViewItem.findViewById(R.id.contact_email);
            listViewHolder.checkBox = (CheckBox) listViewItem.findViewById(R.id.select_contact_checkbox);
            // The row tag lets m_checkListener turn the checkbox back into a list position.
            listViewHolder.checkBox.setTag(listViewItem);

            listViewHolder.checkBox.setOnCheckedChangeListener(m_checkListener);
            listViewItem.setTag(listViewHolder);
            return listViewItem;
        }

        @Override
        public final void bindView(final View view, Object object) throws ObservableException {

            ContactItem result = (ContactItem) object;
            SearchViewHolder holder = (SearchViewHolder) view.getTag();
            holder.nameText.setText(result.getName());
            if (result.type == ContactItem.ContactType.CONTACT) {
                holder.avatar.setContent(result.user);
                holder.infoText.setVisibility(View.GONE);
                holder.emailText.setVisibility(View.GONE);
            } else {

                // Use already-stored UserProfile avatar first before
                // trying to initialize Avatar
                UserProfile profile = result.cloudUser.linkedUser;
                if (profile != null) {
                    holder.avatar.setContent(profile);
                } else {
                    holder.avatar.setContent(result.cloudUser.getAvatar());
                }

                String info = result.cloudUser.info;
                holder.infoText.setText(info);
                holder.infoText.setVisibility(StringUtils.isEmpty(info) ? View.GONE : View.VISIBLE);

                boolean hasEmail = !result.getName().equals(result.getEmail());
                if (hasEmail) {
                    holder.emailText.setText(result.getEmail());
                    holder.emailText.setVisibility(View.VISIBLE);
                } else {
                    holder.emailText.setVisibility(View.GONE);
                }
            }

            holder.checkBox.setVisibility(View.VISIBLE);
            // A row shows as checked if it is pending in m_selectedContacts or already selected
            // under its reg id.
            boolean checked = m_selectedContacts.contains(result) || selection.containsRegId(result.getRegId());
            CheckBox checkbox = holder.checkBox;
            // The listener is detached while the checked state is set, so binding a row doesn't
            // run the add, lookup or remove logic. It is reattached straight after.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(checked);
            checkbox.setOnCheckedChangeListener(m_checkListener);

            view.setActivated(checked);
        }

        @Override
        public final Object getKey(Object object) {

            return ((ContactItem) object).getKey();
        }
    }

    private final AdapterView.OnItemClickListener m_itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            // Rows without a search holder are ignored. For real rows, toggling the checkbox runs
            // m_checkListener, so a tap and a checkbox click take the same path.
            SearchViewHolder holder = (SearchViewHolder) view.getTag();
            if (holder == null) {
                return;
            }

            ContactItem result = (ContactItem) m_searchAdapter.getItem(position);

            boolean checked = m_selectedContacts.contains(result) || selection.containsRegId(result.getRegId());

            holder.checkBox.setChecked(!checked);
        }
    };

    /**
     * State 0 hides the lookup banner, then shows "more results" when the total count exceeds the
     * loaded results, for example 120 against 50, or "no result" when the sorted list is empty.
     * State 2 shows a red banner whose text depends on whether any rows exist. Other states change
     * nothing here.
     */
    private ObservableMonitor m_searchStatusTask = new ObservableMonitor() {
        @Override
        public final void evaluate() throws ObservableException {

            if (m_searchManager != null) {
                switch(m_searchManager.getState()) {
                    // search finished
                    case 0:
                        hideLookup();
                        int listSize = m_searchManager.getResults().size();
                        boolean hasMoreResults = (m_searchManager.getTotalCount() > listSize);
                        if (hasMoreResults) {
                            m_statusText.setText(getText(R.string.cloud_directory_search_more_results));
                            m_statusText.setBackgroundColor(getResources().getColor(R.color.connection_status_background));
                            m_statusText.setTextColor(Color.WHITE);
                            m_statusText.setVisibility(View.VISIBLE);
                        } else if (m_searchResults.getItems().size() == 0) {
                            m_statusText.setText(getText(R.string.in_app_search_screen_no_result));
                            m_statusText.setBackgroundColor(Color.TRANSPARENT);
                            m_statusText.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
                            m_statusText.setVisibility(View.VISIBLE);
                        }
                        break;

                    // search failed
                    case 2:
                        hideLookup();
                        m_statusText.setVisibility(View.VISIBLE);
                        m_statusText.setBackgroundColor(getResources().getColor(R.color.search_result_error_red));
                        if (m_searchResults.getItems().size() == 0) {
                            m_statusText.setText(getString(R.string.cloud_directory_search_failed));
                        } else {
                            m_statusText.setText(getString(R.string.team_chat_search_failed));
                        }
                        m_statusText.setTextColor(Color.WHITE);
                        break;
                }
            }
        }
    };

    final void hideLookup() {
        m_lookupView.setVisibility(View.GONE);
    }

    /**
     * Moves pending rows into selection. Directory users need a valid hex PIN, and plain contacts
     * need any non-empty PIN. Rows that don't qualify stay pending. Because addContact skips known
     * reg ids, calling this again doesn't duplicate anything.
     */
    final void refreshSelection() {

        for (ContactItem result : m_selectedContacts) {
            if (result.type == ContactItem.ContactType.CLOUD_USER && isValidPin(result.getPin())) {
                selection.addContact(result);
            } else if (result.type == ContactItem.ContactType.CONTACT && !StringUtils.isEmpty(result.getPin())) {
                selection.addContact(result);
            }
        }
        m_selectedAdapter.notifyDataSetChanged();
        m_searchAdapter.notifyDataSetChanged();
    }

    /**
     * Created with the activity and paused and resumed alongside it. Its results and state feed
     * both the derived search list and m_searchStatusTask.
     */
    DirectorySearchManager m_searchManager = new DirectorySearchManager();
    BbmdsModel m_service = Alaskaki.getDataModel();

    /**
     * Kept distinct so onActivityResult can tell a barcode scan from a contact-picker result.
     */
    private static final int REQUEST_CODE_SCAN_SUBJECT = 1000;
    private static final int REQUEST_CODE_SELECT_CONTACT_INVITE = 1002;
}
