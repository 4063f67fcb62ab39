/*
 * Shows the profile screen of a group chat whose URI arrives in the "MPCUri" intent extra: its
 * subject, a horizontal strip of shared pictures, up to five participant rows, a mute switch, and
 * invite and barcode menu actions. onCreate builds the views and the derived data sources from the
 * injected data store. Three monitors then refresh the picture section, the participant rows and
 * the profile fields; onResume starts them, and onPause and onDestroy stop them. Participant rows
 * are built in posted runnables, and the invite and scan activities return their results through
 * onActivityResult with request codes 1 and 1000. Fields such as the cached subject, the
 * restricted flag and the scan item's visibility carry state between these parts.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.PartnerAppRequest;
import com.norvanor.chat.ApiClient;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.models.MessagePicturePair;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ItemSpacingDecoration;
import com.norvanor.ui.TeamChatHelper;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewMpcProfileActivity extends BaliChildActivity {

    // Mute durations in hours, one per option of the mute dialog
    private static final int[] muteHours = new int[]{1, 2, 3, 8};
    /**
     * Injected in onCreate by getActivityComponent().inject(this). Every data read and request
     * below goes through it, so nothing may use it before that call.
     */
    BbmdsModel dataStore;
    /**
     * Read from the intent in onCreate, which throws IllegalStateException when it is null or
     * empty, so later code can rely on it being set.
     */
    String mpcUri;
    /**
     * Conversation record for mpcUri, read by the profile monitor, the invite and scan actions and
     * the picture click. It is set to null in onDestroy.
     */
    ComputedValue<ChatConversation> profileLoader;
    /**
     * Edge length in pixels of each square thumbnail: a quarter of the screen width left after
     * four card margins. It also sets the item spacing and the strip height.
     */
    int pictureSize;
    private String subject;
    /**
     * Controls whether the scan_subject menu item is shown. ProfileUpdater sets it from
     * Passphrases.isConferenceFlagged and invalidates the menu so that onPrepareOptionsMenu
     * applies it.
     */
    private boolean showScanItem = false;
    /**
     * Copied from the conversation's prot field by ProfileUpdater. It steers the invite action and
     * the key retry check on participant rows.
     */
    private boolean restricted;
    private View scrollView;
    private InlineImageTextView toolbarTitleView;
    private View viewMoreButton;
    private LinearLayout participantsContainer;
    private InlineImageTextView descriptionView;
    private com.norvanor.ui.activities.ViewMpcProfileActivity.ProfileUpdater profileUpdater;
    /**
     * Shows the picture card only while the picture list has items, writing the count into its
     * number field and refreshing the adapter; an empty list hides the card. Each view lookup is
     * null-checked, so a layout without one of these views skips that step instead of failing.
     */
    private final ObservableMonitor pictureSectionUpdater = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            View linear = ViewMpcProfileActivity.this.findViewById(R.id.mpc_picture_cardview);
            if (ViewMpcProfileActivity.this.pictures.getItems().size() > 0) {
                TextView numberView = (TextView) ViewMpcProfileActivity.this.findViewById(R.id.mpc_picture_cardview_number_textfield);
                if (numberView != null) {
                    numberView.setText(String.valueOf(ViewMpcProfileActivity.this.pictures.size()));
                }

                if (linear != null) {
                    linear.setVisibility(View.VISIBLE);
                }

                ViewMpcProfileActivity.this.pictureAdapter.notifyDataSetChanged();
            } else if (linear != null) {
                linear.setVisibility(View.GONE);
            }

        }
    };
    private ViewMpcProfileActivity.PictureAdapter pictureAdapter;
    private TextView participantsCountView;
    private TextView participantCountView;
    private DerivedList<MessagePicturePair> pictures;
    /**
     * Removes every row before rebuilding on each evaluation, so rows from an earlier run never
     * pile up.
     */
    private final ObservableMonitor participantsUpdater = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            ViewMpcProfileActivity.this.participantsContainer.removeAllViews();
            int viewCount = 0;
            Iterator iterator = ViewMpcProfileActivity.this.participants.getItems().iterator();

            while (iterator.hasNext()) {
                Conversation participant = (Conversation) iterator.next();
                UserProfile contact = ViewMpcProfileActivity.this.dataStore.getUser(participant.userUri);
                // A participant whose profile does not exist as YES stops the loop. Participants
                // sorted after it get no row even when their profiles exist.
                if (contact.getExists() != TriState.YES) {
                    break;
                }

                // The row is inflated later in a posted runnable, so evaluate only queues work;
                // rows are added in the order they were posted.
                ViewMpcProfileActivity.this.participantsContainer.post(new ParticipantRowBuilder(contact, participant));
                ++viewCount;
                // At most five rows are queued: with eight participants, five rows are posted and
                // the loop ends.
                if (viewCount == 5) {
                    break;
                }
            }

            // Shows the full list size, not the number of rows drawn. For eight participants it
            // reads 8, and the view-more button turns visible because 8 > 5.
            String count = String.valueOf(ViewMpcProfileActivity.this.participants.size());
            ViewMpcProfileActivity.this.participantsCountView.setText(count);
            ViewMpcProfileActivity.this.viewMoreButton.setVisibility(ViewMpcProfileActivity.this.participants.size() > 5 ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * Holds this conversation's participants in state Active, Restricted or KeyExchange, sorted by
     * display name. Computing it also shows or hides the participants section and writes the
     * active count.
     */
    private DerivedList<Conversation> participants = new DerivedList<Conversation>() {
        private ConversationFilter conversationFilter = new ConversationFilter();
        // Orders participants by display name, ignoring case, so "alice" sorts before "Bob".
        private Comparator<Conversation> comparator = new Comparator<Conversation>() {
            @Override
            public final int compare(Conversation p1, Conversation p2) {
                UserProfile contact1 = ViewMpcProfileActivity.this.dataStore.getUser(p1.userUri);
                UserProfile contact2 = ViewMpcProfileActivity.this.dataStore.getUser(p2.userUri);
                return ConversationText.displayName(contact1).compareToIgnoreCase(ConversationText.displayName(contact2));
            }
        };

        @Override
        protected final List<Conversation> compute() throws ObservableException {
            List<Conversation> values = new ArrayList<>();
            // The filter is set to this conversation's URI, so only its participants are observed.
            ObservableList participantObservable = ViewMpcProfileActivity.this.dataStore.observeParticipant(this.conversationFilter.setConversationUriFilter(ViewMpcProfileActivity.this.mpcUri));
            // Items are collected only when the observable exists and its isLoaded reports false;
            // otherwise the empty list is returned.
            if (participantObservable != null && !participantObservable.isLoaded()) {
                int participantsCount = 0;
                Iterator<Conversation> iterator = ((List<Conversation>) participantObservable.getItems()).iterator();

                while (iterator.hasNext()) {
                    Conversation conv = iterator.next();
                    // Active falls through into the next cases, so an Active participant is both
                    // counted and added, while Restricted and KeyExchange participants are added
                    // without being counted; other states are dropped. For two Active participants
                    // and one KeyExchange participant, the list holds three and the count is 2.
                    switch (conv.state) {
                        case Active:
                            ++participantsCount;
                        case Restricted:
                        case KeyExchange:
                            values.add(conv);
                        default:
                            break;
                    }
                }

                // An empty list hides the whole participants section.
                View view = ViewMpcProfileActivity.this.findViewById(R.id.participants_layout);
                if (view != null) {
                    view.setVisibility(values.size() <= 0 ? View.GONE : View.VISIBLE);
                }

                // Sorting and the count update run only for a non-empty list. participantCountView
                // shows active members only, while participantsCountView shows everyone in the
                // list.
                if (values.size() > 0) {
                    Collections.sort(values, this.comparator);
                    if (ViewMpcProfileActivity.this.participantCountView != null) {
                        ViewMpcProfileActivity.this.participantCountView.setText(String.valueOf(participantsCount));
                    }
                }

                return values;
            } else {
                return values;
            }
        }
    };
    private SettingCompoundButton muteSwitch;
    /**
     * Hides the toolbar title while any part of the description view is visible inside the scroll
     * view, and shows it once the description scrolls away, so the subject appears in one place at
     * a time.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public final void onScrollChanged() {
            if (ViewMpcProfileActivity.this.scrollView != null && ViewMpcProfileActivity.this.descriptionView != null) {
                Rect scrollBounds = new Rect();
                ViewMpcProfileActivity.this.scrollView.getHitRect(scrollBounds);
                if (ViewMpcProfileActivity.this.descriptionView.getLocalVisibleRect(scrollBounds)) {
                    ViewMpcProfileActivity.this.toolbarTitleView.setVisibility(View.GONE);
                } else {
                    ViewMpcProfileActivity.this.toolbarTitleView.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mpc_profile);
        this.getActivityComponent().inject(this);
        // The screen width read into this Point sizes the thumbnails further down.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.scrollView = this.findViewById(R.id.scrollView);
        Toolbar myToolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        // The toolbar's own title is left empty; the custom text view added below carries the
        // title instead.
        this.setupToolbarWithTitle(myToolbar, "");
        this.toolbarTitleView = new InlineImageTextView(this);
        // -1 is MATCH_PARENT width, so the title fills the remaining toolbar space.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.toolbarTitleView.setLayoutParams(params);
        this.toolbarTitleView.setTextColor(this.getResources().getColor(R.color.white));
        this.toolbarTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.fontSizeMedium));
        this.toolbarTitleView.setSingleLine();
        // Stays hidden until the scroll listener sees the description leave the visible area.
        this.toolbarTitleView.setVisibility(View.GONE);
        myToolbar.addView(this.toolbarTitleView);
        Logger.info("onCreateView", MpcDetailsActivity.class);
        this.mpcUri = this.getIntent().getStringExtra("MPCUri");
        if (this.mpcUri != null && !this.mpcUri.isEmpty()) {
            this.pictures = this.dataStore.getPictureMessages(this.mpcUri);
            this.profileLoader = new ComputedValue<ChatConversation>() {
                @Override
                protected final ChatConversation compute() throws ObservableException {
                    return ViewMpcProfileActivity.this.dataStore.getConversation(ViewMpcProfileActivity.this.mpcUri);
                }
            };
            // Example: a 1080 px wide screen with a 16 px margin gives (1080 − 64) / 4 = 254 px
            // per picture. The float result is cast to int before the integer division by 4.
            this.pictureSize = ((int) (size.x - Alaskaki.getInstance().getResources().getDimension(R.dimen.profile_card_view_margin) * 4.0F)) / 4;
            RecyclerView item = (RecyclerView) this.findViewById(R.id.mpc_pictures_recylerview);
            item.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // With no item animator, refreshes redraw the strip without animation.
            item.setItemAnimator(null);
            // Spacing is a quarter of a picture, which is 63 px in the example above.
            item.addItemDecoration(new ItemSpacingDecoration(this.pictureSize / 4));
            android.view.ViewGroup.LayoutParams params_ = item.getLayoutParams();
            // The strip height is one picture plus a quarter for spacing: 254 + 63 = 317 px.
            params_.height = this.pictureSize + this.pictureSize / 4;
            item.setLayoutParams(params_);
            this.pictureAdapter = new ViewMpcProfileActivity.PictureAdapter(this, item);
            item.setAdapter(this.pictureAdapter);
            this.profileUpdater = new ViewMpcProfileActivity.ProfileUpdater();
            this.participantsContainer = (LinearLayout) this.findViewById(R.id.participants_container);
            this.viewMoreButton = this.findViewById(R.id.view_more_button);
            // Opens the full participant list in MpcDetailsActivity. The button shows only when
            // there are more than five participants.
            this.viewMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent openDetailsIntent = new Intent(ViewMpcProfileActivity.this, MpcDetailsActivity.class);
                    Logger.info("startMpcDetailsActivity: " + ViewMpcProfileActivity.this.mpcUri);
                    openDetailsIntent.putExtra("MPCUri", ViewMpcProfileActivity.this.mpcUri);
                    ViewMpcProfileActivity.this.startActivity(openDetailsIntent);
                }
            });
            this.participantsCountView = (TextView) this.findViewById(R.id.participants_num);
            this.participantCountView = (TextView) this.findViewById(R.id.chat_icon_textview);
            this.descriptionView = (InlineImageTextView) this.findViewById(R.id.profile_display_description);
            this.descriptionView.setHint(Html.fromHtml(this.getResources().getString(R.string.enter_chat_subject_hint)));
            // Opens EditProfileNameActivity with the "mpc_uri" extra so the subject can be edited.
            this.findViewById(R.id.profile_description_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.debug("mEditDisplayNameArea Clicked", ViewProfileActivity.class);
                    Intent intent = new Intent(ViewMpcProfileActivity.this, EditProfileNameActivity.class);
                    intent.putExtra("mpc_uri", ViewMpcProfileActivity.this.mpcUri);
                    ViewMpcProfileActivity.this.startActivity(intent);
                }
            });
            this.muteSwitch = (SettingCompoundButton) this.findViewById(R.id.mute_notifications_view);
            if (this.muteSwitch != null) {
                // Turning the switch on asks for a duration; turning it off clears the mute flag
                // at once.
                this.muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                private int selectedIndex = -1;

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Example: which 1 picks muteHours[1] = 2, so the expiry is
                                    // the current time plus 7,200,000 ms.
                                    if (which >= 0 && which < ViewMpcProfileActivity.muteHours.length) {
                                        this.selectedIndex = which;
                                        long expires = System.currentTimeMillis() + (long) ViewMpcProfileActivity.muteHours[this.selectedIndex] * 3600000L;
                                        ConversationText.setConversationExpiry(ViewMpcProfileActivity.this.mpcUri, expires);
                                    } else {
                                        // Any other choice mutes without an end time
                                        ConversationText.setConversationExpiryFlag(ViewMpcProfileActivity.this.mpcUri, true);
                                    }

                                }
                            };
                            AlertDialog.Builder builder = (new AlertDialog.Builder(ViewMpcProfileActivity.this, R.style.BBMAppTheme_dialog)).setTitle(R.string.mute_notifications);
                            builder.setItems(ViewMpcProfileActivity.this.getResources().getTextArray(R.array.mute_notifications_options), listener);
                            // Dismissing the dialog without a choice turns the switch back off, so
                            // it does not read as muted when no mute was set.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    ViewMpcProfileActivity.this.muteSwitch.setChecked(false);
                                }
                            });
                            builder.create().show();
                        } else {
                            ConversationText.setConversationExpiryFlag(ViewMpcProfileActivity.this.mpcUri, false);
                        }

                    }
                });
            }

            // Registered last, once scrollView, descriptionView and toolbarTitleView all exist; it
            // is removed in onDestroy.
            this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        } else {
            throw new IllegalStateException("MpcDetailsActivity invoked without MPC uri");
        }
    }

    /**
     * The monitors started here are stopped in onPause, which ties the screen refreshes to the
     * time the activity is in the foreground.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.pictureSectionUpdater.start();
        this.profileUpdater.start();
        this.participantsUpdater.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.profileUpdater.stop();
        this.pictureSectionUpdater.stop();
        this.participantsUpdater.stop();
    }

    /**
     * Stops any monitor still running, detaches the scroll listener, and drops the derived lists
     * and the loader. After this, the picture adapter reports zero items because pictures is null.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        if (this.profileUpdater.running) {
            this.profileUpdater.stop();
        }

        this.profileUpdater = null;
        if (this.pictureSectionUpdater.running) {
            this.pictureSectionUpdater.stop();
        }

        if (this.participantsUpdater.running) {
            this.participantsUpdater.stop();
        }

        this.participants.invalidate();
        this.participants = null;
        this.pictures.invalidate();
        this.pictures = null;
        this.profileLoader = null;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // A null menu returns false without touching any item.
        if (menu == null) {
            return false;
        } else {
            this.setItemVisible(menu.findItem(R.id.scan_subject), this.showScanItem);
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_mpc_details, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        } else {
            switch (item.getItemId()) {
                case R.id.bbm_invitemore:
                    Logger.debug("InviteMore onItemClick", MpcDetailsActivity.class);
                    Intent inviteIntent = new Intent(this, SelectContactActivity.class);
                    // The invite action does nothing until the conversation record is loaded, but
                    // still returns true.
                    if (this.profileLoader.get() != null) {
                        // A restricted chat that is flagged by Passphrases.isConferenceFlagged,
                        // with the store's policy preferred, opens team chat setup instead of the
                        // contact picker.
                        if (this.restricted && Passphrases.isConferenceFlagged(this.profileLoader.get()) && this.dataStore.isPolicyPreferred()) {
                            TeamChatHelper.openTeamChatSetup(this, this.mpcUri);
                        } else {
                            // Current participants are excluded from the picker, and its result
                            // returns with request code 1.
                            TeamChatHelper.addExcludedContacts(inviteIntent, this.participants.getItems());
                            inviteIntent.putExtra("com.norvanor.showifbusy", true);
                            // For a locked conference, the picker is told to show protected
                            // contacts and an extra message.
                            if (Passphrases.isConferenceLocked(this.profileLoader.get())) {
                                inviteIntent.putExtra("com.norvanor.showifprotected", true);
                                inviteIntent.putExtra("com.norvanor.showprotectedcontacts", 3);
                                inviteIntent.putExtra("com.norvanor.additionalmessage", this.getString(R.string.protected_mpc_invite_picker_message));
                            }

                            inviteIntent.putExtra("com.norvanor.showStartChatFromPin", false);
                            this.startActivityForResult(inviteIntent, 1);
                        }
                    }
                    return true;
                // The barcode carries the conversation subject, or an empty string when the record
                // is not loaded. After the activity starts, control falls through to default and
                // reaches the superclass call.
                case R.id.scan_subject:
                    Logger.debug("ShowSubjectBarcode onItemClick", MpcDetailsActivity.class);
                    Intent intent = new Intent(this, TeamChatBarcodeActivity.class);
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    intent.putExtra("com.norvanor.ui.activities.DisplayCode128BarcodeActivity.BARCODE_CONTENTS", this.profileLoader != null && this.profileLoader.get() != null ? this.profileLoader.get().subject : "");
                    this.startActivityForResult(intent, 1000);
                default:
                    break;
            }

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ignores results that carry no data or arrive after onDestroy has cleared profileLoader.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && this.profileLoader != null) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> selectedUris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
                    ArrayList<String> selectedPins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");
                    // Null lists count as zero. Example: two selected URIs and one PIN give 3, so
                    // one invite request covering all three goes out; a total of zero sends
                    // nothing.
                    int contacts = (selectedUris == null ? 0 : selectedUris.size()) + (selectedPins == null ? 0 : selectedPins.size());
                    if (contacts > 0) {
                        List<JSONObject> userRequests = PartnerAppRequest.buildRequests(selectedPins, selectedUris);
                        ApiClient.Requests.InviteToConference request = BbmdsModel.DefaultModel.inviteToConference(this.profileLoader.get().conversationUri, userRequests);
                        this.dataStore.sendRequest(request);
                    }
                    break;
                case 1000:
                    // A scanned subject is applied only for RESULT_OK, when it is non-empty and
                    // differs from the displayed text.
                    if (resultCode == Activity.RESULT_OK) {
                        String subject = data.getStringExtra("SCAN_RESULT");
                        if (!StringUtils.isEmpty(subject) && !this.descriptionView.getText().equals(subject)) {
                            // The change request holds one object with conversationUri and
                            // subject, sent as a list change of type "conversation".
                            JSONObject jso_ = new JSONObject();
                            List<JSONObject> changes_ = new LinkedList<>();

                            try {
                                jso_.put("conversationUri", this.mpcUri);
                                jso_.put("subject", subject);
                                changes_.add(jso_);
                                this.dataStore.sendRequest(BbmdsModel.DefaultModel.requestListChange(changes_, "conversation"));
                            } catch (JSONException e) {
                                Logger.error(e);
                            }

                            // The text is set locally even when building the JSON failed and
                            // nothing was sent.
                            this.descriptionView.setText(subject);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds one participant row. It is posted to participantsContainer, so it runs on the UI
     * thread after evaluate returns.
     */
    private final class ParticipantRowBuilder implements Runnable {
        private UserProfile contact;
        private Conversation participant;

        public ParticipantRowBuilder(UserProfile contact, Conversation participant) {
            this.contact = contact;
            this.participant = participant;
        }

        @Override
        public final void run() {
            // A null contact or participant adds no row.
            if (this.contact != null && this.participant != null) {
                View row = ViewMpcProfileActivity.this.getLayoutInflater().inflate(R.layout.list_item_mpc_participant, ViewMpcProfileActivity.this.participantsContainer, false);
                AvatarView memberPhoto = (AvatarView) row.findViewById(R.id.member_photo);
                TextView memberName = (TextView) row.findViewById(R.id.member_username);
                TextView memberStatus = (TextView) row.findViewById(R.id.member_status);
                ImageView inviteImageView = (ImageView) row.findViewById(R.id.add_as_contact);
                ImageView retryKeyExchangeImageView = (ImageView) row.findViewById(R.id.retry_key_exchange);
                int contactState = TeamChatHelper.getContactState(this.contact);
                memberPhoto.setContent(this.contact);
                memberName.setText(ConversationText.displayName(this.contact));
                AuthSession latestKeyRequest = TeamChatHelper.findLatestKeyRequest(this.participant);
                // Only KeyExchange and Restricted participants show status text; all others hide
                // the status line.
                if (this.participant.state != Conversation.ConversationState.KeyExchange && this.participant.state != Conversation.ConversationState.Restricted) {
                    memberStatus.setVisibility(View.GONE);
                } else {
                    memberStatus.setText(TeamChatHelper.getParticipantStatusText(this.participant, latestKeyRequest));
                    memberStatus.setVisibility(View.VISIBLE);
                }

                // The retry and invite icons never show together. A KeyExchange participant whose
                // latest key request is retryable gets the retry icon; otherwise the invite icon
                // shows only for UNTRUSTED contacts.
                if (this.participant.state == Conversation.ConversationState.KeyExchange && TeamChatHelper.isRetryable(latestKeyRequest)) {
                    retryKeyExchangeImageView.setVisibility(View.VISIBLE);
                    inviteImageView.setVisibility(View.GONE);
                } else {
                    retryKeyExchangeImageView.setVisibility(View.GONE);
                    inviteImageView.setVisibility(contactState == TeamChatHelper.ContactState.UNTRUSTED ? View.VISIBLE : View.GONE);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // A KeyExchange participant that needs a key retry gets the user request
                        // resent. Otherwise the contact state decides: TRUSTED opens the chat,
                        // PENDING_INVITE opens the pending invite, and UNTRUSTED opens an invite
                        // with the first alias value. Any other state does nothing.
                        if (ParticipantRowBuilder.this.participant.state == Conversation.ConversationState.KeyExchange && TeamChatHelper.isKeyRetryRequired(ParticipantRowBuilder.this.participant, ViewMpcProfileActivity.this.restricted)) {
                            TeamChatHelper.sendUserRequest(ParticipantRowBuilder.this.contact, ViewMpcProfileActivity.this.mpcUri);
                        } else {
                            int state = TeamChatHelper.getContactState(ParticipantRowBuilder.this.contact);
                            if (state == TeamChatHelper.ContactState.TRUSTED) {
                                ChatLauncher.launchChat(ViewMpcProfileActivity.this, ParticipantRowBuilder.this.contact.uri);
                            } else if (state == TeamChatHelper.ContactState.PENDING_INVITE) {
                                InviteHelper.openPendingInviteForContact(ViewMpcProfileActivity.this, ParticipantRowBuilder.this.contact);
                            } else if (state == TeamChatHelper.ContactState.UNTRUSTED) {
                                InviteHelper.openInviteWithPin(ViewMpcProfileActivity.this, ConversationText.firstAliasValue(ParticipantRowBuilder.this.contact));
                            }

                        }
                    }
                });
                ViewMpcProfileActivity.this.participantsContainer.addView(row);
            }
        }
    }

    /**
     * Reads the pictures list on each call instead of copying it, so pictureSectionUpdater's
     * notifyDataSetChanged is what makes changes appear.
     */
    final class PictureAdapter extends SelectableRecyclerAdapter {
        @Override
        public final MessagePicturePair getItem(int position) {
            return this.itemAt(position);
        }

        public PictureAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        private MessagePicturePair itemAt(int position) {
            // After onDestroy, pictures is null, so this returns null and getItemCount returns 0.
            return ViewMpcProfileActivity.this.pictures != null ? (MessagePicturePair) ViewMpcProfileActivity.this.pictures.getItems().get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            MessagePicturePair item = this.itemAt(position);
            // Uses the item's hashCode as its id, or 0 when there is no item.
            return item != null ? (long) item.hashCode() : 0L;
        }

        @Override
        public final int getItemViewType(int pos) {
            // There is a single view type because every cell is the same square image.
            return 0;
        }

        @Override
        public final int getItemCount() {
            return ViewMpcProfileActivity.this.pictures != null ? ViewMpcProfileActivity.this.pictures.getItems().size() : 0;
        }

        @Override
        public final PictureAdapterItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new com.norvanor.ui.activities.ViewMpcProfileActivity.PictureAdapter.PictureAdapterItemHolder();
        }

        /**
         * Owns one ImageView, created in createView, reused by bind and cleared by recycle.
         */
        final class PictureAdapterItemHolder implements ItemBinder<MessagePicturePair> {
            public ImageView imageView;

            @Override
            public final void recycle() {
                // Clearing the drawable keeps a reused cell from showing its previous picture.
                this.imageView.setImageDrawable(null);
            }

            @Override
            public final View createView(LayoutInflater inflater, ViewGroup parent) {
                this.imageView = new ImageView(parent.getContext());
                // Each cell is a square of pictureSize per side, and center crop fills it.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewMpcProfileActivity.this.pictureSize, ViewMpcProfileActivity.this.pictureSize);
                this.imageView.setLayoutParams(imageParams);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return this.imageView;
            }

            @Override
            public final void bind(final MessagePicturePair pair, int position) throws ObservableException {
                if (this.imageView != null && !ImageUtil.isViewDestroyed(this.imageView)) {
                    String filePath;
                    // Animated GIFs load from the full content path so they keep their animation;
                    // other pictures load the preview file.
                    if (ImageUtil.isAnimatedGifFile(pair.picture.contentPath)) {
                        filePath = pair.picture.contentPath;
                    } else {
                        filePath = pair.picture.previewPath;
                    }

                    // Cancels any load still bound to this reused view before a new one starts, so
                    // an earlier picture cannot land in it later.
                    Glide.clear(this.imageView);
                    if (filePath != null && !filePath.isEmpty()) {
                        // Pictures are decoded at 200 x 200 with no disk cache. A null or empty
                        // path leaves the cell empty and without a click listener.
                        Glide.with(this.imageView.getContext())
                                .load(new File(filePath))
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(this.imageView);
                        this.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The test returns false and opens nothing while the conversation
                                // is unloaded or its existence is MAYBE. Otherwise it opens the
                                // viewer on this picture's message id, with sharing disabled for
                                // cloud-protected chats, and returns true.
                                ConditionalMonitor.startWatching(new Condition() {
                                    @Override
                                    public final boolean test() throws ObservableException {
                                        ChatConversation conversationState = ViewMpcProfileActivity.this.profileLoader.get();
                                        if (conversationState != null && conversationState.exists != TriState.MAYBE) {
                                            Intent intent = new Intent(PictureAdapter.this.context, ConversationPictureViewerActivity.class);
                                            intent.putExtra("groupUri", ViewMpcProfileActivity.this.mpcUri);
                                            intent.putExtra("pictureKey", pair.message.getId());
                                            intent.putExtra("disableShare", Passphrases.isCloudProtected(conversationState));
                                            PictureAdapter.this.context.startActivity(intent);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Copies the conversation record onto the screen: cached subject, restricted flag, scan menu
     * item, description, toolbar title and mute switch. It does nothing while the record is not
     * loaded.
     */
    private final class ProfileUpdater extends ObservableMonitor {
        private ProfileUpdater() {
            super((byte) 0);
        }

        @Override
        public final void evaluate() throws ObservableException {
            if (ViewMpcProfileActivity.this.profileLoader.get() != null) {
                ChatConversation conversation = ViewMpcProfileActivity.this.profileLoader.get();
                String subject = conversation.subject;
                if (TeamChatHelper.isDifferent(ViewMpcProfileActivity.this.subject, subject)) {
                    ViewMpcProfileActivity.this.subject = subject;
                }

                ViewMpcProfileActivity.this.restricted = conversation.prot;
                // The menu is invalidated when the scan flag changes, and the call after this
                // block invalidates it on every evaluation as well.
                if (ViewMpcProfileActivity.this.showScanItem != Passphrases.isConferenceFlagged(conversation)) {
                    ViewMpcProfileActivity.this.showScanItem = Passphrases.isConferenceFlagged(conversation);
                    ViewMpcProfileActivity.this.invalidateOptionsMenu();
                }

                ViewMpcProfileActivity.this.invalidateOptionsMenu();
                if (ViewMpcProfileActivity.this.descriptionView != null) {
                    ViewMpcProfileActivity.this.descriptionView.setText(conversation.subject);
                }

                if (ViewMpcProfileActivity.this.toolbarTitleView != null) {
                    // An empty subject falls back to the default group header string.
                    ViewMpcProfileActivity.this.toolbarTitleView.setText(TextUtils.isEmpty(conversation.subject) ? Alaskaki.getInstance().getString(R.string.conversation_mpc_header) : conversation.subject);
                }

                if (ViewMpcProfileActivity.this.muteSwitch != null) {
                    // The switch follows the stored mute state. Muted with muteExpiry above zero
                    // shows the end time in the device's time format, for example "17:30" or "5:30
                    // PM"; muted with no expiry shows the forever text; not muted shows the
                    // enabled text.
                    boolean muted = ConversationText.isNotExpired(conversation);
                    ViewMpcProfileActivity.this.muteSwitch.setChecked(muted);
                    if (muted) {
                        if (conversation.muteExpiry > 0L) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(conversation.muteExpiry);
                            DateFormat df = android.text.format.DateFormat.getTimeFormat(ViewMpcProfileActivity.this);
                            ViewMpcProfileActivity.this.muteSwitch.setSummary(Alaskaki.getInstance().getString(R.string.mute_notifications_time_subtext, new Object[]{df.format(cal.getTime())}));
                        } else {
                            ViewMpcProfileActivity.this.muteSwitch.setSummary(R.string.mute_notifications_forever_subtext);
                        }
                    } else {
                        ViewMpcProfileActivity.this.muteSwitch.setSummary(R.string.mute_notifications_enabled_subtext);
                    }
                }
            }

        }
    }
}
