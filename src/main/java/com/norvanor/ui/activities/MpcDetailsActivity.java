/*
 * Shows the participants of the multi-party conversation whose uri arrives in the "MPCUri" intent
 * extra, and lets the user act on each one. ParticipantAdapter observes the data model's
 * participant list for that uri. It keeps the rows in Active, Restricted or KeyExchange state,
 * sorted by display name. A row tap retries a key exchange, opens a chat, opens a pending invite
 * or opens a PIN invite. A long press starts a single-selection action mode. An ObservableMonitor,
 * started in onResume and stopped in onPause, copies the subject and protected flag from a
 * ComputedValue holding the conversation. The toolbar's invite item opens a contact picker, whose
 * result becomes a conference invite request.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Observer;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.Conversation.ConversationState;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.PartnerAppRequest;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.TeamChatHelper;
import com.norvanor.ui.TeamChatHelper.ContactState;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on onCreate having set mpcUri, mpcLoader, mpcUpdater and participantAdapter before
 * onResume, the menu callbacks or the action mode use them.
 */
public final class MpcDetailsActivity extends BaliChildActivity {
    private ToolbarStyler actionBarHelper;
    /**
     * Non-null only while the participant action mode is shown; selectItem sets it and
     * onDestroyActionMode clears it, and row clicks use it to choose between selection and normal
     * handling.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    SafeValidator chatManager;
    /**
     * Last non-empty subject seen by mpcUpdater; a new value is compared against it to decide
     * whether the list is re-sorted.
     */
    private String mpcName;
    private ComputedValue<ChatConversation> mpcLoader;
    /**
     * Copied from the loaded conversation's prot flag on every mpcUpdater evaluation, so it stays
     * false until the conversation has loaded once.
     */
    private boolean mpcProtected;
    private String mpcUri;
    private ObservableMonitor mpcUpdater;
    private ParticipantAdapter participantAdapter;

    /**
     * Supplies participant rows to the RecyclerView from the observed data source, and holds the
     * selection that the activity's action mode reads and clears.
     */
    private final class ParticipantAdapter extends SelectableRecyclerAdapter {
        /**
         * Filtered and sorted snapshot that row positions index into; reloadItems rebuilds it, and
         * mpcUpdater re-sorts it in place.
         */
        final List<Conversation> items = new ArrayList();
        private final ObservableList<Conversation> dataSource;
        /**
         * Any change in the observed participants rebuilds the snapshot before the full redraw, so
         * positions held by view holders refer to the new ordering.
         */
        private Observer dataListener = new Observer() {
            @Override
            public final void onChanged() {
                ParticipantAdapter.this.reloadItems();
                ParticipantAdapter.this.notifyDataSetChanged();
            }
        };
        /**
         * Orders rows by the participants' display names, ignoring case, so "alice" sorts before
         * "Bob" even though 'B' precedes 'a' in plain String order.
         */
        Comparator<Conversation> comparator = new Comparator<Conversation>() {
            @Override
            public final int compare(Conversation first, Conversation second) {
                UserProfile firstUser = Alaskaki.getDataModel().getUser(first.userUri);
                UserProfile secondUser = Alaskaki.getDataModel().getUser(second.userUri);
                return ConversationText.displayName(firstUser).compareToIgnoreCase(ConversationText.displayName(secondUser));
            }
        };
        /**
         * Keyed by participant userUri; selectItem clears it before each put, so it holds at most
         * one entry.
         */
        Hashtable<String, Conversation> selectedItems = new Hashtable();

        /**
         * Binds one participant row and handles its click and long click itself; the bound
         * position is kept for those handlers.
         */
        private final class ParticipantViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemBinder {
            private AvatarView photoView;
            private TextView statusView;
            private ImageView addContactButton;
            /**
             * Row index from the last bind, used to look the participant up again in the current
             * items list when the row is clicked.
             */
            private int position;
            private View itemView;
            private TextView usernameView;
            private ImageView retryKeyExchangeButton;

            private ParticipantViewHolder() {
            }

            /**
             * Fills the row from the participant's user profile and its newest key-exchange
             * session. A profile whose existence is not YES gets a default avatar, an empty name
             * and all extras hidden.
             */
            @Override
            public final void bind(Object item, int position) throws ObservableException {
                Conversation conversation = (Conversation) item;
                UserProfile userProfile = Alaskaki.getDataModel().getUser(conversation.userUri);
                ObservableList authSessions = Alaskaki.getDataModel().observeUserKeyExchange();
                AuthSession authSession = null;
                if (!authSessions.isLoaded()) {
                    // keep the most recent session of this participant
                    for (AuthSession session : (List<AuthSession>) authSessions.get()) {
                        // The strict less-than keeps the first session found when two sessions of
                        // this user share a timestamp.
                        if (conversation.userUri.equals(session.userUri) && (authSession == null || authSession.timestamp < session.timestamp)) {
                            authSession = session;
                        }
                    }
                }
                if (userProfile.getExists() == TriState.YES) {
                    int participantState = MpcDetailsActivity.getParticipantState(userProfile);
                    this.photoView.setContent(userProfile);
                    this.usernameView.setText(ConversationText.displayName(userProfile));
                    // Status text shows only for KeyExchange or Restricted participants and is
                    // built from the conversation together with the chosen session, which may be
                    // null.
                    if (conversation.state == ConversationState.KeyExchange || conversation.state == ConversationState.Restricted) {
                        this.statusView.setText(TeamChatHelper.getParticipantStatusText(conversation, authSession));
                        this.statusView.setVisibility(View.VISIBLE);
                    } else {
                        this.statusView.setVisibility(View.GONE);
                    }
                    // The retry and add-contact buttons are never visible together; a retryable
                    // key exchange wins, and add-contact then needs an untrusted participant whose
                    // first alias passes isHexId.
                    if (conversation.state == ConversationState.KeyExchange && TeamChatHelper.isRetryable(authSession)) {
                        this.retryKeyExchangeButton.setVisibility(View.VISIBLE);
                        this.addContactButton.setVisibility(View.GONE);
                    } else {
                        this.retryKeyExchangeButton.setVisibility(View.GONE);
                        String firstAliasValue = ConversationText.firstAliasValue(userProfile);
                        if (participantState == ContactState.UNTRUSTED && InviteHelper.isHexId(firstAliasValue)) {
                            this.addContactButton.setVisibility(View.VISIBLE);
                        } else {
                            this.addContactButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Resets every view, because recycled rows may still carry a previous
                    // participant's name, avatar and buttons.
                    this.photoView.setContent(R.drawable.default_avatar);
                    this.usernameView.setText("");
                    this.statusView.setVisibility(View.GONE);
                    this.addContactButton.setVisibility(View.GONE);
                    this.retryKeyExchangeButton.setVisibility(View.GONE);
                }
                // The activated state draws the selection highlight; clearSelection and selectItem
                // call notifyItemChanged so this runs again for the affected rows.
                this.position = position;
                this.itemView.setActivated(ParticipantAdapter.this.isSelected(conversation));
            }

            /**
             * Inflates without attaching to the parent, since the RecyclerView attaches the view
             * itself, and makes this holder the click and long-click listener of the whole row.
             */
            @Override
            public final View createView(LayoutInflater inflater, ViewGroup parent) {
                View view = inflater.inflate(R.layout.list_item_mpc_participant, parent, false);
                this.photoView = (AvatarView) view.findViewById(R.id.member_photo);
                this.usernameView = (TextView) view.findViewById(R.id.member_username);
                this.statusView = (TextView) view.findViewById(R.id.member_status);
                this.addContactButton = (ImageView) view.findViewById(R.id.add_as_contact);
                this.retryKeyExchangeButton = (ImageView) view.findViewById(R.id.retry_key_exchange);
                this.itemView = view;
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                return view;
            }

            /**
             * Re-reads the participant at the stored position rather than keeping the bound
             * object, so the action follows the current items list.
             */
            @Override
            public final void onClick(View v) {
                Conversation participant = MpcDetailsActivity.this.participantAdapter.getParticipant(this.position);
                // During action mode a tap only changes the selection: tapping the selected row
                // finishes the mode, which clears the selection through onDestroyActionMode, and
                // any other row becomes the new single selection.
                if (MpcDetailsActivity.this.actionMode != null) {
                    if (MpcDetailsActivity.this.participantAdapter.isSelected(participant)) {
                        MpcDetailsActivity.this.actionMode.finish();
                    } else {
                        MpcDetailsActivity.this.selectItem(this.position);
                    }
                    return;
                }
                UserProfile userProfile = Alaskaki.getDataModel().getUser(participant.userUri);
                // A key-exchange participant that TeamChatHelper says needs a retry, given the
                // conversation's protected flag, gets a new user request and nothing else.
                if (participant.state == ConversationState.KeyExchange && TeamChatHelper.isKeyRetryRequired(participant, MpcDetailsActivity.this.mpcProtected)) {
                    TeamChatHelper.sendUserRequest(userProfile, MpcDetailsActivity.this.mpcUri);
                    return;
                }
                // Otherwise the contact state picks the action: a trusted contact opens a chat, a
                // pending outgoing invite opens that invite, and an untrusted user opens a PIN
                // invite only when the first alias passes isHexId. NOT_APPLICABLE does nothing.
                int participantState = MpcDetailsActivity.getParticipantState(userProfile);
                if (participantState == ContactState.TRUSTED) {
                    ChatLauncher.startChat(MpcDetailsActivity.this, userProfile.uri);
                } else if (participantState == ContactState.PENDING_INVITE) {
                    InviteHelper.openPendingInviteForContact(MpcDetailsActivity.this, userProfile);
                } else if (participantState == ContactState.UNTRUSTED) {
                    String firstAliasValue = ConversationText.firstAliasValue(userProfile);
                    if (InviteHelper.isHexId(firstAliasValue)) {
                        InviteHelper.openInviteWithPin(MpcDetailsActivity.this, firstAliasValue);
                    }
                }
            }

            /**
             * Returning true consumes the long press, so no ordinary click follows it.
             */
            @Override
            public final boolean onLongClick(View v) {
                MpcDetailsActivity.this.selectItem(this.position);
                return true;
            }

            @Override
            public final void recycle() {
            }
        }

        /**
         * Loads the initial snapshot before registering the observer, so the list is filled before
         * the first change notification arrives.
         */
        public ParticipantAdapter(RecyclerView view, String conversationUri) {
            super(MpcDetailsActivity.this, view);
            this.dataSource = Alaskaki.getDataModel().observeParticipant(new ConversationFilter().setConversationUriFilter(conversationUri));
            reloadItems();
            this.dataSource.addObserver(this.dataListener);
        }

        /**
         * Participants in any state other than Active, Restricted or KeyExchange are left out of
         * the list.
         */
        final void reloadItems() {
            this.items.clear();
            for (Conversation conversation : this.dataSource.get()) {
                switch (conversation.state) {
                    case Active:
                    case Restricted:
                    case KeyExchange:
                        this.items.add(conversation);
                        break;
                    default:
                        break;
                }
            }
            Collections.sort(this.items, this.comparator);
        }

        /**
         * Returns null for an out-of-range position such as -1 or items.size(), rather than
         * throwing.
         */
        public final Conversation getParticipant(int position) {
            if (position < 0 || position >= this.items.size()) {
                return null;
            }
            return this.items.get(position);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        /**
         * Row ids equal positions, so after a reload or re-sort the same id can stand for a
         * different participant.
         */
        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        /**
         * Hashtable.contains checks values, not keys, so this matches the Conversation object
         * stored under its userUri.
         */
        public final boolean isSelected(Conversation item) {
            return this.selectedItems.contains(item);
        }

        /**
         * Clears the selection and redraws only the rows that were highlighted.
         */
        public final void clearSelection() {
            // Row indices are collected before the map is cleared, because afterwards there is
            // nothing to look them up from.
            List<Integer> indices = new ArrayList(this.selectedItems.size());
            for (Conversation conversation : this.selectedItems.values()) {
                indices.add(Integer.valueOf(this.items.indexOf(conversation)));
            }
            this.selectedItems.clear();
            for (Integer index : indices) {
                int row = index.intValue();
                // A selected participant missing from the current items, for example after a
                // reload dropped it, gives -1 and needs no redraw.
                if (row != -1) {
                    notifyItemChanged(row);
                }
            }
        }

        @Override
        public final ItemBinder<Conversation> createItemHolder(ViewGroup parent, int viewType) {
            return new ParticipantViewHolder();
        }

        @Override
        public final Object getItem(int position) {
            return getParticipant(position);
        }
    }

    /**
     * Only the action-mode callback is built here; views and observables wait for onCreate because
     * they need the intent and layout.
     */
    public MpcDetailsActivity() {
        this.actionBarHelper = null;
        this.actionModeCallback = new ActionMode.Callback() {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater menuInflater = mode.getMenuInflater();
                menu.clear();
                menuInflater.inflate(R.menu.actionmode_mpc_participant, menu);
                // On API 21 and later the status bar is darkened while the action mode is open;
                // onDestroyActionMode restores primaryBackground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MpcDetailsActivity.this.getWindow()
                            .setStatusBarColor(Alaskaki.getInstance().getResources().getColor(R.color.actionmode_background_dark));
                }
                return true;
            }

            // Returning false tells the framework the menu was not changed; selectItem sets the
            // menu items' visibility directly instead.
            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            // Acts on the single selected participant; returns true when the click is handled or
            // ignored for a missing profile, and false when nothing is selected or the item id is
            // unknown.
            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                ParticipantAdapter adapter = MpcDetailsActivity.this.participantAdapter;
                List<Conversation> selected = new ArrayList<>(adapter.selectedItems.values());
                if (selected.size() > 0) {
                    Conversation participant = selected.get(0);
                    UserProfile userProfile = Alaskaki.getDataModel().getUser(participant.userUri);
                    // A profile whose existence is not YES consumes the click without opening
                    // anything.
                    if (userProfile.getExists() != TriState.YES) {
                        return true;
                    }
                    switch (item.getItemId()) {
                        case R.id.actionmode_add_participant_as_contact:
                            InviteHelper.openInviteWithPin(MpcDetailsActivity.this, ConversationText.firstAliasValue(userProfile));
                            return true;
                        case R.id.actionmode_view_contact_profile:
                            MpcDetailsActivity.this.showContactProfile(userProfile);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

            // Runs whenever the mode ends, including after a tap on the selected row, so selection
            // highlights and the actionMode reference are always reset together.
            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                MpcDetailsActivity.this.participantAdapter.clearSelection();
                MpcDetailsActivity.this.actionMode = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MpcDetailsActivity.this.getWindow()
                            .setStatusBarColor(Alaskaki.getInstance().getResources().getColor(R.color.primaryBackground));
                }
            }
        };
    }

    private void showContactProfile(UserProfile userProfile) {
        Intent intent = new Intent(this, ViewProfileActivity.class);
        intent.putExtra("user_uri", userProfile.uri);
        startActivity(intent);
    }

    /**
     * Builds the toolbar, requires a non-empty MPC uri and wires the conversation loader, the
     * subject monitor and the participant list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens first so that injected members such as chatManager are set before any
        // later step could use them.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_mpc_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.actionBarHelper = new ToolbarStyler(this, toolbar);
        this.actionBarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.team_care_chat_participants));
        Logger.debug("onCreateView", MpcDetailsActivity.class);
        this.mpcUri = getIntent().getStringExtra("MPCUri");
        // A missing or empty uri ends creation with an IllegalStateException, since every
        // observable below depends on it.
        if (this.mpcUri == null || this.mpcUri.isEmpty()) {
            throw new IllegalStateException("MpcDetailsActivity invoked without MPC uri");
        }
        // Lazily fetches the conversation from the data model; a null result means not loaded yet,
        // which the monitor and menu handler both check.
        this.mpcLoader = new ComputedValue() {
            @Override
            protected final Object compute() throws ObservableException {
                return Alaskaki.getDataModel().getConversation(MpcDetailsActivity.this.mpcUri);
            }
        };
        // Re-evaluates when the conversation it reads changes, between start() in onResume and
        // stop() in onPause.
        this.mpcUpdater = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                if (MpcDetailsActivity.this.mpcLoader.get() != null) {
                    String name = MpcDetailsActivity.this.mpcLoader.get().subject;
                    // Empty subjects and unchanged subjects leave mpcName and the list alone; a
                    // new subject re-sorts the rows and redraws them all.
                    if (!TextUtils.isEmpty(name) && TeamChatHelper.isDifferent(MpcDetailsActivity.this.mpcName, name)) {
                        MpcDetailsActivity.this.mpcName = name;
                        if (MpcDetailsActivity.this.participantAdapter != null) {
                            ParticipantAdapter adapter = MpcDetailsActivity.this.participantAdapter;
                            Collections.sort(adapter.items, adapter.comparator);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The protected flag is refreshed on every evaluation with a loaded
                    // conversation, even when the subject is unchanged.
                    MpcDetailsActivity.this.mpcProtected = MpcDetailsActivity.this.mpcLoader.get().prot;
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.participant_list);
        this.participantAdapter = new ParticipantAdapter(recyclerView, this.mpcUri);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the notifyItemChanged calls used for selection redraw rows at
        // once.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(this.participantAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.mpcUpdater.start();
    }

    /**
     * Stops monitoring and refreshes the loader, so that the conversation is fetched anew after
     * the activity comes back.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.mpcUpdater.stop();
        this.mpcLoader.refresh();
    }

    /**
     * Releases the loader before the superclass tears the activity down.
     */
    @Override
    public final void onDestroy() {
        this.mpcLoader.dispose();
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_mpc_details, menu);
        // The inflated menu is stored on the toolbar styler so that it can reach the menu items
        // later.
        this.actionBarHelper.quindenaryMenu = menu;
        if (this.actionBarHelper.quindenaryMenu != null) {
            MenuItem inviteItem = this.actionBarHelper.quindenaryMenu.findItem(R.id.bbm_invitemore);
            if (inviteItem != null) {
                inviteItem.setIcon(R.drawable.ic_light_add_member);
            }
        }
        return true;
    }

    /**
     * The invite item opens either the team chat setup or the contact picker; other items go to
     * the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bbm_invitemore:
                Logger.info("InviteMore onItemClick", MpcDetailsActivity.class);
                Intent intent = new Intent(this, SelectContactActivity.class);
                // Before the conversation has loaded, the tap is consumed and no picker opens.
                if (this.mpcLoader.get() == null) {
                    return true;
                }
                // A protected conversation that Passphrases reports as conference-flagged goes to
                // team chat setup instead of the picker.
                if (this.mpcProtected && Passphrases.isConferenceFlagged(this.mpcLoader.get())) {
                    TeamChatHelper.openTeamChatSetup(this, this.mpcUri);
                    return true;
                }
                // The current participants are passed to the picker as contacts to exclude, so
                // they cannot be invited twice.
                TeamChatHelper.addExcludedContacts(intent, this.participantAdapter.items);
                intent.putExtra("com.norvanor.showifbusy", true);
                // Locked conferences add the protected-contact extras and a picker message
                // explaining protected invites.
                if (Passphrases.isConferenceLocked(this.mpcLoader.get())) {
                    intent.putExtra("com.norvanor.showifprotected", true);
                    intent.putExtra("com.norvanor.showprotectedcontacts", 3);
                    intent.putExtra("com.norvanor.additionalmessage", getString(R.string.protected_mpc_invite_picker_message));
                }
                intent.putExtra("com.norvanor.showStartChatFromPin", false);
                // Request code 1 is the only case onActivityResult handles.
                startActivityForResult(intent, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns the picker's selected uris and PINs into one conference invite request for the loaded
     * conversation.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent or a loader not yet created leaves nothing to do.
        if (data == null || this.mpcLoader == null) {
            return;
        }
        int pinCount;
        switch (requestCode) {
            case 1:
                int uriCount;
                ArrayList<String> selectedUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
                ArrayList<String> selectedPins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");
                // A missing list counts as zero, so 2 selected uris with no pin list give 2 + 0 =
                // 2 and a request is sent, while 0 + 0 sends nothing.
                if (selectedUris == null) {
                    uriCount = 0;
                } else {
                    uriCount = selectedUris.size();
                }
                if (selectedPins == null) {
                    pinCount = 0;
                } else {
                    pinCount = selectedPins.size();
                }
                if (pinCount + uriCount > 0) {
                    List<JSONObject> requests = PartnerAppRequest.buildRequests(selectedPins, selectedUris);
                    // Every request built from the pins and uris goes out in a single
                    // inviteToConference message.
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.inviteToConference(this.mpcLoader.get().conversationUri, requests));
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Classifies a participant by the local user's contacts and pending outgoing invites.
    private static int getParticipantState(UserProfile userProfile) {
        // The checks run in order: an outgoing pending invite to this user returns PENDING_INVITE,
        // then a contact match by regId returns TRUSTED, otherwise UNTRUSTED.
        String localUri = Alaskaki.getDataModel().getLocalUri();
        String profileUserUri = userProfile.uri;
        ObservableList invites = Alaskaki.getDataModel().observePendingContact();
        // An empty profile uri, the local user's own uri or an isLoaded() result of true skips the
        // checks and falls through to NOT_APPLICABLE.
        if (!profileUserUri.isEmpty() && !localUri.equals(profileUserUri) && !invites.isLoaded()) {
            for (Invite invite : (List<Invite>) invites.get()) {
                // Incoming invites from this user are ignored; only invites the local user sent
                // count as pending.
                if (invite.userUri.equals(profileUserUri) && !invite.incoming) {
                    return ContactState.PENDING_INVITE;
                }
            }
            if (Alaskaki.getDataModel().isContact(userProfile.regId)) {
                return ContactState.TRUSTED;
            }
            return ContactState.UNTRUSTED;
        }
        return ContactState.NOT_APPLICABLE;
    }

    /**
     * Starts the action mode if needed, shows the menu items that fit this participant, then makes
     * that participant the only selection; the result is always true.
     */
    public final boolean selectItem(int position) {
        if (this.actionMode == null) {
            this.actionMode = startActionMode(this.actionModeCallback);
        }
        Conversation participant = this.participantAdapter.getParticipant(position);
        UserProfile userProfile = Alaskaki.getDataModel().getUser(participant.userUri);
        Menu menu = this.actionMode.getMenu();
        MenuItem addContactItem = menu.findItem(R.id.actionmode_add_participant_as_contact);
        MenuItem viewProfileItem = menu.findItem(R.id.actionmode_view_contact_profile);
        int participantState = getParticipantState(userProfile);
        // TRUSTED shows only view profile, PENDING_INVITE hides both items, and UNTRUSTED shows
        // add-contact only for a first alias that passes isHexId. NOT_APPLICABLE leaves both items
        // as they were.
        if (participantState == ContactState.TRUSTED) {
            addContactItem.setVisible(false);
            viewProfileItem.setVisible(true);
        } else if (participantState == ContactState.PENDING_INVITE) {
            addContactItem.setVisible(false);
            viewProfileItem.setVisible(false);
        } else if (participantState == ContactState.UNTRUSTED) {
            addContactItem.setVisible(InviteHelper.isHexId(ConversationText.firstAliasValue(userProfile)));
            viewProfileItem.setVisible(false);
        }
        // A new header is inflated for each selection, so the mode title always shows the newly
        // selected participant's display name.
        View headerView = LayoutInflater.from(this).inflate(R.layout.actionmode_header, null);
        ((InlineImageTextView) headerView.findViewById(R.id.actionmode_name)).setText(ConversationText.displayName(userProfile));
        this.actionMode.setCustomView(headerView);
        ParticipantAdapter participantAdapter = this.participantAdapter;
        // Clearing first keeps the selection to a single participant and redraws the row that was
        // highlighted before.
        participantAdapter.clearSelection();
        Conversation selectedParticipant = participantAdapter.getParticipant(position);
        // The participant is stored under its userUri, and the row is redrawn so bind shows it as
        // activated.
        participantAdapter.selectedItems.put(selectedParticipant.userUri, selectedParticipant);
        participantAdapter.notifyItemChanged(position);
        return true;
    }
}
