/*
 * Lets the user pick contacts and then either start a multi-person chat or create a group with
 * them. Contacts come from the data model's chat list and pass through contactFilterList, which
 * keeps the category chosen in categorySpinner, then through contactListView, which applies the
 * search text, and finally into ContactAdapter. Taps reach onContactTapped through the gesture
 * detector, which toggles selection and enforces the membership limits. The done menu item either
 * sends a start-conference request and opens ConversationActivity, or registers protocolListener,
 * sends a group-create request tagged with a random cookie and starts GroupCreateTask. That task
 * waits for the listener to store the new group uri in groupName, then invites members and opens
 * the group conversation. refreshTask and loadContactsTask run between onResume and onPause.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactCategoryIdMap;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.PartnerAppRequest;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.models.GroupCreateError;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.ListBackedAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StartGroupChatActivity extends BaliChildActivity
{
    /**
     * Created at the end of onCreate, after the touch listener that reads it is registered; the
     * listener only reads it when a touch arrives, so the later assignment is enough.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Set by GroupCreateTask once it has scheduled opening the group conversation, so the open
     * listener is attached at most once.
     */
    private boolean conversationLaunched;
    /**
     * Category filter for contactFilterList: -1 shows every non-chatbot record, -2 shows only
     * local and cloud contacts, and any other value must match a user's category id in
     * contactGroupMap.
     */
    private long selectedGroupId = -1;
    /**
     * Still true when the constructor builds the chat list, because field initializers run before
     * the constructor body; onCreate later overwrites it, which then only decides whether
     * loadContactsTask adds the phone-contacts category.
     */
    private boolean includeContacts = true;

    /**
     * Filled by getActivityComponent().inject(this) in onCreate, so it is null during the
     * constructor.
     */
    @Inject
    SafeValidator messageStore;

    private int maxMpcMembership = 250; // default limit for number of mpc
                                        // members. Gets overridden anyway by
                                        // resource.

    private int maxGroupParticipants = 30;
    /**
     * Holds the uri of the newly created group, written by protocolListener when the listAdd
     * response arrives; GroupCreateTask only proceeds once it is non-empty.
     */
    private ObservableValue<String> groupName = new ObservableValue<>("");
    /**
     * Disposed in onPause together with contactGroupMap.
     */
    private ComputedValue<Integer> groupCount = Alaskaki.getUiModels().getGroupCount();
    /**
     * Upper bound for groupCount; the done action refuses to create a group once groupCount
     * reaches it.
     */
    private ComputedValue<Integer> maxGroupLimitSetting = Alaskaki.getUiModels().getMaxGroupsLimit();
    /**
     * Maps a user uri to the id of that user's contact category; matches() looks users up here
     * when a specific category is selected.
     */
    private ComputedValue<Map<String, Long>> contactGroupMap;
    /**
     * Random cookie of the group-create request in flight, matched against incoming listAdd
     * messages; reset to null once that response is handled.
     */
    private String pendingRequestId;

    /**
     * First filter stage: narrows the chat list to the selected category.
     */
    private FilteredList<ContactRecord> contactFilterList;
    /**
     * Second filter stage: narrows contactFilterList by the search text and feeds ContactAdapter.
     */
    private TextFilteredList<ContactRecord> contactListView;
    private ContactAdapter contactAdapter;
    private RecyclerView targetList;
    private EditText groupNameInput;
    private View createRoot;
    private View progressBar;
    private View noContactsView;
    private View maxParticipantsView;
    private MenuItem doneMenuItem;
    private CheckBox createCheckbox;
    private Spinner categorySpinner;
    private SearchView searchView;
    /**
     * Present only after a group creation was started; stopped in onDestroy.
     */
    private GroupCreateTask groupCreateTask;
    /**
     * Spinner entries, index-aligned with spinner positions; empty until loadContactsTask
     * succeeds, and onResume uses that emptiness to decide whether to load them again.
     */
    private List<ContactCategory> categories = new ArrayList<>();
    /** the consumer protocol listener that handles the message protocol */
    private ConsumerListener protocolListener = null;
    /**
     * Caps the group-name input at 128 characters, or 20 while the create-group checkbox is
     * checked.
     */
    private MaxLengthTextWatcher nameFilter;

    private Toolbar toolbar;
    private ToolbarStyler toolbarHelper;

    /**
     * Overwritten by refreshTask from getMaxMembersLimit; the limit applied to group membership
     * when the checkbox is checked.
     */
    private int maxGroupMembership = 50;

    /**
     * Builds the data pipeline and the protocol listener before any view exists; onCreate attaches
     * them to views later.
     */
    public StartGroupChatActivity()
    {
        // Reuse the model's cached user-to-category map while it is still alive
        BbmdsModel model = Alaskaki.getDataModel();
        // The model holds the category map only through a weak reference, so it may have been
        // collected; a new ContactCategoryIdMap is then built and stored back for the next
        // instance to reuse.
        ComputedValue<Map<String, Long>> categoryMap = model.lastSeenByUserRef.get();
        if (categoryMap == null)
        {
            categoryMap = new ContactCategoryIdMap(model);
            model.lastSeenByUserRef = new WeakReference<>(categoryMap);
        }
        contactGroupMap = categoryMap;

        contactFilterList = new FilteredList<ContactRecord>(Alaskaki.getDataModel().getChatList(includeContacts))
        {
            @Override
            public boolean matches(ContactRecord contact) throws ObservableException
            {
                // The "All" entry: everything except chatbots passes, whatever its category.
                if (selectedGroupId == -1)
                {
                    // Returning true if the user category is 'All' and 'not chatbot'
                    return contact.type != ContactRecord.ContactType.CHATBOT;
                }

                switch (contact.type)
                {
                    case USER:
                        {
                            final String userUri = contact.user.uri;
                            // Users absent from the map have no category, leave the switch and are
                            // rejected by the final return.
                            Long groupId = contactGroupMap.get().get(userUri);

                            if (groupId != null)
                            {
                                // Unboxes the stored id and compares it with the numeric id parsed
                                // from the spinner entry.
                                return groupId == selectedGroupId;
                            }

                            break;
                        }

                    // Local and cloud contacts have no category id and appear only under the
                    // phone-contacts entry (-2).
                    case LOCAL_CONTACT:
                    case CLOUD_DS_USER:
                        return selectedGroupId == -2;
                    default:
                        break;
                }

                // Reached by chatbots, other types and uncategorized users whenever a specific
                // category is selected.
                return false;
            }
        };

        // Matches the search text against each contact's display name.
        contactListView = new TextFilteredList<ContactRecord>(contactFilterList)
        {
            @Override
            public String textOf(ContactRecord contact)
            {
                return contact.getName();
            }
        };

        // Registered with the secondary data store only while a group creation is pending; removed
        // after a terminal response and again in onDestroy.
        protocolListener = new ConsumerListener()
        {
            @Override
            public void onMessage(final ServiceLayerMessage message)
            {
                // Handles groupCreateError and listAdd responses to the pending group creation
                try
                {
                    String type = message.type;
                    // org.json getString throws JSONException when the payload has no cookie,
                    // which lands in the catch block below.
                    final String cookie = message.payload.getString("cookie");
                    JSONObject payload = message.payload;

                    // The error branch is only taken while UiUtils.isFeatureDisabled() returns
                    // true; otherwise only listAdd messages are acted on.
                    if (UiUtils.isFeatureDisabled() && "groupCreateError".equals(message.type))
                    {
                        // Received a groupCreateError message. Handle it.
                        GroupCreateError error = new GroupCreateError(message.toJson());

                        // Errors whose cookie does not match, or whose status is Unspecified, are
                        // ignored and the listener stays registered for further messages.
                        if (cookie.equals(error.cookie)
                                && !GroupCreateError.GroupCreateErrorStatus.Unspecified.equals(error.status))
                        {
                            Alaskaki.getSecondaryDataStore().removeConsumer(this);
                            Logger.info("StartGroupChatActivitynew group creation failed: " + error.status.toString());
                            if (progressBar != null)
                            {
                                progressBar.setVisibility(View.GONE);
                            }

                            UiUtils.showToast(StartGroupChatActivity.this,
                                    Alaskaki.getInstance().getString(R.string.start_group_chat_activity_create_failed));
                        }
                    }
                    else if (pendingRequestId.equals(cookie) && "listAdd".equals(type))
                    {
                        if (progressBar != null)
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (payload != null)
                        {
                            // Parse response to get the uri to the group to open the new group
                            JSONArray elementsList = payload.getJSONArray("elements");
                            // Only the first element of the response is read for the group uri.
                            JSONObject element = (JSONObject) elementsList.get(0);
                            String uri = element.getString("uri");

                            // An empty uri is treated as failure: a toast is shown and groupName
                            // stays empty, so GroupCreateTask never proceeds.
                            if (TextUtils.isEmpty(uri))
                            {
                                // Group creation failed
                                Logger.warn("StartGroupChatActivitynew group creation failed: uri is empty");
                                UiUtils.showToast(StartGroupChatActivity.this,
                                        Alaskaki.getInstance().getString(R.string.start_group_chat_activity_create_failed));
                            }
                            else
                            {
                                Logger.info("StartGroupChatActivitynew group creation finished, starting conversation");
                                // Start the conversation with the new group
                                groupName.setValue(uri);
                            }
                        }

                        // Remove listener
                        Alaskaki.getSecondaryDataStore().removeConsumer(this);
                        // Cleared so later listAdd messages no longer match this request.
                        pendingRequestId = null;
                    }
                }
                catch (JSONException e)
                {
                    // A malformed message only hides the progress bar; the listener stays
                    // registered.
                    Logger.error(e);
                    String badPayload = "Unable to parse incoming protocol message:\n" + message.toString();
                    Logger.error(badPayload, new Object[0]);
                    // Stop progress bar
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            // Closing of the store connection needs no handling here.
            @Override
            public void onClosed()
            {
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Injection has to come first so injected fields exist before any view callback can run.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_start_group_chat);

        setTitle("");
        // The contact list was already built with contacts included; this value only decides
        // whether loadContactsTask adds the phone-contacts category.
        includeContacts = Alaskaki.isPykEnabled();
        // Replaces the default of 250 with the resource value.
        maxMpcMembership = getResources().getInteger(R.integer.mpc_max_membership);

        // Hides the old toolbar layout and shows the new one, which the following lookups and
        // styling refer to.
        findViewById(R.id.toolbar_group_chat).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_group_chat).setVisibility(View.VISIBLE);

        toolbar = (Toolbar) findViewById(R.id.new_main_toolbar_group_chat);
        categorySpinner = (Spinner) findViewById(R.id.new_category_spinner);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        if (toolbar != null)
        {
            setupToolbar(toolbar, "", true, false);
        }

        targetList = (RecyclerView) findViewById(R.id.start_group_chat_target_list);
        createRoot = findViewById(R.id.start_group_chat_create_root);
        createCheckbox = (CheckBox) findViewById(R.id.start_group_chat_create_checkbox);

        groupNameInput = (EditText) findViewById(R.id.start_group_chat_create_edit_text);

        noContactsView = findViewById(R.id.no_contacts_message);
        maxParticipantsView = findViewById(R.id.max_group_participants_message);
        progressBar = findViewById(R.id.progress_bar_view);

        // Checking the box enforces three limits in turn; any failure unchecks it again, which
        // re-enters this listener with isChecked false, hides the participants message and
        // restores the 128-character name limit.
        createCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                maxParticipantsView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked)
                {
                    final String name = groupNameInput.getText().toString();

                    // For example, a 25-character name unchecks the box and shows the 20-character
                    // limit toast.
                    if (!TextUtils.isEmpty(name) && name.length() > 20)
                    {
                        createCheckbox.setChecked(false);
                        UiUtils.showToast(StartGroupChatActivity.this, getString(
                                R.string.start_group_chat_activity_max_group_name_size_limit, 20));
                    }
                    else if (groupCount.get() > maxGroupParticipants)
                    {
                        createCheckbox.setChecked(false);
                        UiUtils.showToast(StartGroupChatActivity.this,
                                getString(R.string.group_max_limit, maxGroupParticipants));
                    }
                    else
                    {
                        // Counts one member beyond the selection: with a limit of 50 and 50
                        // contacts selected, 51 > 50 rejects the check.
                        if (contactAdapter.getSize() + 1 > maxGroupMembership)
                        {
                            createCheckbox.setChecked(false);
                            UiUtils.showToast(StartGroupChatActivity.this, getString(
                                    R.string.start_group_chat_activity_max_group_membership_size_limit_enabling_checkbox,
                                    maxGroupMembership));
                        }
                        else
                        {
                            // The name has already been verified to be at most 20 characters, so
                            // shortening the limit does not cut existing input.
                            nameFilter.maxLength = 20;
                        }
                    }
                }
                else
                {
                    // Unchecked means a multi-person chat, whose subject may be up to 128
                    // characters.
                    nameFilter.maxLength = 128;
                }
            }
        });

        // Assigned after the checkbox listener is registered, but before the box can be toggled,
        // since refreshTask and user taps only run after onCreate.
        nameFilter = MaxLengthTextWatcher.attach(groupNameInput, 128);
        contactAdapter = new ContactAdapter(this, targetList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        targetList.setLayoutManager(linearLayoutManager);
        targetList.addItemDecoration(new DividerItemDecoration(this));
        targetList.setAdapter(contactAdapter);
        // When the detector reports a single tap, intercepting keeps the event from reaching the
        // row views; selection is handled in onContactTapped instead.
        targetList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {
                return gestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {
                // Not used in this implementation
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean isDisallowed)
            {
                // Not used in this implementation
            }
        });

        // Both a single tap and a long press toggle the contact under the finger.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent)
            {

                // Returning true makes the touch listener intercept this tap.
                onContactTapped(motionEvent);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent)
            {
                onContactTapped(motionEvent);
            }
        });
    }

    /**
     * Toggles the row under the touch point, undoes the toggle if the selection now exceeds the
     * limit for the current mode, and otherwise updates the toolbar and done button to the new
     * selection count.
     */
    public void onContactTapped(MotionEvent motionEvent)
    {
        ContactAdapter listAdapter = contactAdapter;
        int position = targetList.getChildAdapterPosition(targetList.findChildViewUnder(motionEvent.getX(), motionEvent.getY()));
        // The result is treated as "the row is now selected"; deselecting never needs a limit
        // check.
        boolean selected = listAdapter.toggleSelection(position);

        // The limit depends on the checkbox: group membership when creating a group, the
        // multi-person chat limit otherwise.
        if (selected && createCheckbox.isChecked()
                && listAdapter.getSize() + 1 > maxGroupMembership)
        {
            listAdapter.toggleSelection(position); // tap toggles selected
                                                   // status
            UiUtils.showToast(StartGroupChatActivity.this,
                    getString(R.string.start_group_chat_activity_max_group_membership_size_limit, maxGroupMembership));
        }
        else if (selected && !createCheckbox.isChecked()
                && listAdapter.getSize() + 1 > maxMpcMembership)
        {
            listAdapter.toggleSelection(position); // tap toggles selected
                                                   // status
            UiUtils.showToast(StartGroupChatActivity.this,
                    getString(R.string.start_group_chat_activity_max_mpc_membership_size_limit, maxMpcMembership));
        }
        else
        {
            // While anything is selected the toolbar shows the count and hides the category
            // spinner; the done button is enabled only then. doneMenuItem is null until the
            // options menu is created.
            if (listAdapter.getSize() > 0)
            {
                final String selectedCount = getString(R.string.start_group_chat_activity_selected_contacts,
                        listAdapter.getSize());

                toolbar.setTitle(selectedCount);
                categorySpinner.setVisibility(View.GONE);

                if (doneMenuItem != null)
                {
                    doneMenuItem.setEnabled(true);
                }
            }
            else
            {
                toolbar.setTitle("");
                categorySpinner.setVisibility(View.VISIBLE);
                if (doneMenuItem != null)
                {
                    doneMenuItem.setEnabled(false);
                }
            }
        }
    }

    /**
     * Rows come straight from contactListView, so the row order and count always follow both
     * filter stages.
     */
    final class ContactAdapter extends ListBackedAdapter<ContactRecord>
    {
        public ContactAdapter(Context context, RecyclerView recyclerView)
        {
            super(context, recyclerView);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so they change whenever the filters change.
            return position;
        }

        @Override
        public ContactRecord getItem(int position)
        {
            if (contactListView != null)
            {
                int size = contactListView.getItems().size();

                // Returns null for positions outside the current filtered list instead of
                // throwing.
                if (size != 0 && position >= 0 && size > position)
                {
                    return contactListView.getItems().get(position);
                }
            }

            return null;
        }

        @Override
        public int getItemCount()
        {
            // contactListView is built in the constructor, so it exists before any adapter call.
            return contactListView.getItems().size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // All rows share one layout.
            return 0;
        }

        @Override
        public ItemBinder<ContactRecord> createItemHolder(ViewGroup parent, int viewType)
        {
            // One binder per view holder; it keeps references to its row views between bind and
            // recycle.
            return new ItemBinder<ContactRecord>()
            {
                private TextView nameView;
                private AvatarView avatar;
                private TextView statusView;

                @Override
                public View createView(LayoutInflater inflater, ViewGroup parent)
                {
                    // Inflates with the activity's inflater and attachToRoot false, leaving
                    // attachment to the RecyclerView.
                    View view = LayoutInflater.from(StartGroupChatActivity.this).inflate(
                            R.layout.list_item_select_contact, parent, false /* attachToRoot */);
                    nameView = (TextView) view.findViewById(R.id.contact_name);
                    avatar = (AvatarView) view.findViewById(R.id.contact_photo);
                    statusView = (TextView) view.findViewById(R.id.contact_status);
                    view.setClickable(true);
                    return view;
                }

                @Override
                public void bind(ContactRecord contact, int position) throws ObservableException
                {
                    // User rows show the raw name, a lock icon when the user is protected, the
                    // avatar and a status line.
                    if (contact.type == ContactRecord.ContactType.USER)
                    {
                        UserProfile userProfile = contact.user;

                        nameView.setText(ConversationText.rawName(userProfile));

                        Drawable lockDrawable = null;
                        if (Passphrases.isProtected(userProfile))
                        {
                            lockDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_protected, null);
                        }

                        // Passing null clears a lock icon left over from a recycled row that
                        // showed a protected user.
                        nameView.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null);
                        avatar.setContent(userProfile);
                        final String status = ConversationText.getContactStatusText(StartGroupChatActivity.this,
                                userProfile);

                        // An empty status hides the status line so the name is vertically alone.
                        if (!status.isEmpty())
                        {
                            statusView.setText(status);
                            statusView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            statusView.setVisibility(View.GONE);
                        }
                    }
                    else
                    if (contact.type == ContactRecord.ContactType.LOCAL_CONTACT)
                    {
                        LocalContact localContact = contact.localContact;
                        nameView.setText(localContact.displayName);
                        avatar.setContent(localContact);
                        statusView.setVisibility(View.GONE);
                        // Clears any lock icon left on a recycled view.
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void recycle()
                {
                    // Resets the avatar and both texts before the view is reused for another
                    // record.
                    avatar.recycle();
                    statusView.setText("");
                    nameView.setText("");
                }
            };
        }
    }

    /**
     * Stops both monitors and disposes the computed values while the screen is not visible.
     */
    @Override
    public void onPause()
    {
        refreshTask.stop();
        loadContactsTask.stop();
        groupCount.dispose();
        contactGroupMap.dispose();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshTask.start();
        // Categories always include the "All" entry once loaded, so a successful load is not
        // repeated on later resumes.
        if (categories.isEmpty())
        {
            loadContactsTask.start();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Invalidates both filter stages and removes the protocol listener in case a group
        // creation was still pending.
        contactFilterList.invalidate();
        contactListView.invalidate();
        if (groupCreateTask != null)
        {
            groupCreateTask.stop();
        }

        Alaskaki.getSecondaryDataStore().removeConsumer(protocolListener);
    }

    /**
     * Applies the toolbar icons, captures the done item and wires the search view to the text
     * filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (menu == null)
        {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_start_group_chat, menu);
        toolbarHelper.primaryMenu = menu;
        if (toolbarHelper.primaryMenu != null)
        {
            MenuItem item = toolbarHelper.primaryMenu.findItem(R.id.menu_contact_search);
            if (item != null)
            {
                item.setIcon(R.drawable.ic_light_search);
            }
        }
        if (toolbarHelper.primaryMenu != null)
        {
            MenuItem item = toolbarHelper.primaryMenu.findItem(R.id.menu_start_group_chat);
            if (item != null)
            {
                item.setIcon(R.drawable.new_toolbar_done_button_icon);
            }
        }

        // doneMenuItem is only captured when the search item exists; otherwise it stays null and
        // onContactTapped skips enabling it.
        if (menu.findItem(R.id.menu_contact_search) != null)
        {
            doneMenuItem = menu.findItem(R.id.menu_start_group_chat);

            MenuItem searchItem = menu.findItem(R.id.menu_contact_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
            {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem)
                {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem)
                {
                    // Collapsing search resets the spinner to its first entry, the "All" category.
                    if (categorySpinner != null)
                    {
                        categorySpinner.setSelection(0);
                    }
                    return true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Returning false leaves submission to the SearchView's default handling;
                    // filtering already happens as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Refilters by name and redraws the list for each keystroke.
                    contactListView.setFilterText(newText);
                    contactAdapter.notifyDataSetChanged();
                    return true;
                }
            });
            UiUtils.isFeatureDisabled();
            searchView.setQueryHint(getString(R.string.contacts_search));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the done item is handled; it validates the name and counts, then either creates a group
     * or starts a multi-person chat.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.menu_start_group_chat:
                List<ContactRecord> items = contactAdapter.getItems();
                boolean createGroup = createCheckbox.isChecked();

                String name = groupNameInput.getText().toString();

                // Blank or whitespace-only names are rejected in both modes, so a name is always
                // required.
                if (name.trim().isEmpty())
                {
                    UiUtils.showToastAtPosition(this, getString(R.string.invalid_group_chat_name), Gravity.CENTER,
                            0, 100, Toast.LENGTH_LONG);
                    return true;
                }

                // Too many members for a group silently falls back to a multi-person chat: 55
                // items with a limit of 50 gives 56 > 50.
                if (items.size() + 1 > maxGroupMembership && createGroup)
                {
                    createGroup = false;
                }

                // Unlike the group limit, exceeding the multi-person chat limit stops the action.
                if (items.size() + 1 > maxMpcMembership)
                {
                    UiUtils.showToast(this,
                            getString(R.string.start_group_chat_activity_max_mpc_membership_size_limit,
                                    maxMpcMembership));
                    return true;
                }

                // Splits the recipients by kind. isAllProtected stays true only while every record
                // is a user that allows protection; any local or cloud contact clears it.
                ArrayList<String> pinContacts = new ArrayList<>(); // emails of local and cloud contacts
                ArrayList<String> userContacts = new ArrayList<>(); // uris of users
                ArrayList<String> allContactNames = new ArrayList<>();// all contact names

                boolean isAllProtected = true;
                for (ContactRecord contactRecord : items)
                {
                    switch (contactRecord.type)
                    {
                        case USER:
                            UserProfile profile = contactRecord.user;
                            userContacts.add(profile.uri);
                            if (!Passphrases.isProtectionAllowed(profile))
                            {
                                isAllProtected = false;
                            }
                            break;

                        case LOCAL_CONTACT:
                        case CLOUD_DS_USER:
                            pinContacts.add(contactRecord.getEmail());
                            isAllProtected = false;
                            break;
                        default:
                            break;
                    }
                    allContactNames.add(contactRecord.getName());
                }
                if (createGroup)
                {
                    // For example, with 10 groups and a limit of 10, 10 >= 10 refuses to create
                    // another.
                    if (groupCount.get() >= maxGroupLimitSetting.get())
                    {
                        UiUtils.showToastAtPosition(this,
                                String.format(getString(R.string.group_max_limit), maxGroupLimitSetting.get()),
                                Gravity.TOP, 0, 100, Toast.LENGTH_LONG);
                        return true;
                    }

                    if (TextUtils.isEmpty(name))
                    {
                        // unreachable: an empty name is rejected above
                        Logger.error("%s: Chat name is empty, this should never happen.", "StartGroupChatActivity");
                        return true;
                    }

                    // Listen for the response before sending the request
                    Alaskaki.getSecondaryDataStore().addConsumer(protocolListener);
                    progressBar.setVisibility(View.VISIBLE);
                    // The random cookie lets protocolListener pick out the response to this
                    // request.
                    pendingRequestId = UUID.randomUUID().toString();
                    // The request carries the cookie, the group name and the localized name for
                    // the general discussion conversation.
                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener
                            .groupCreateNew(true, pendingRequestId, name).setTimestamp(0L)
                            .setLocalizedGeneralDiscussionConversationName(getString(R.string.group_chat_general_discussion)));

                    // The task resolves the chosen users and waits for the new group uri before
                    // sending invites.
                    groupCreateTask = new GroupCreateTask(pinContacts, userContacts);
                    groupCreateTask.start();

                    return true;
                }
                else
                {
                    // Multi-person chat branch.
                    int contactsCount = userContacts.size();
                    int allContactsCount = contactsCount + pinContacts.size();

                    // Nothing selected: only a warning is logged and the screen stays open.
                    if (allContactsCount <= 0)
                    {
                        Logger.warn("cannot start mpc since the total select number < 1", new Object[]
                                { getClass() });
                        return true;
                    }

                    // Each chat gets a new random conversation id under a fixed uri prefix.
                    String conversationUri = "bbmpim://conversation/" + ConversationText.randomConversationId();

                    ApiClient.Requests.StartConference request = BbmdsModel.DefaultModel.startConference(
                            conversationUri, PartnerAppRequest.buildRequests(pinContacts, userContacts));

                    if (!TextUtils.isEmpty(name))
                    {
                        // The subject is capped at 128 characters; for example, a 200-character
                        // name is sent as its first 128.
                        request.subject(name.length() > 128 ? name.substring(0, 128) : name);
                    }

                    if (isAllProtected)
                    {
                        // Protection is requested only when every recipient is a user that allows
                        // it.
                        request.protect(true);
                    }

                    Alaskaki.getDataModel().sendRequest(request);
                    // Records the participant count for the new conversation.
                    Alaskaki.getEventTracker().putMultiChatParticipants(conversationUri, allContactsCount);
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("conversation_uri", conversationUri);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the conversation does not
                    // return here.
                    finish();

                    return true;
                }

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Re-reads the membership and group limits, switches between the list and the empty message,
     * and hides the create checkbox until setup has succeeded.
     */
    private ObservableMonitor refreshTask = new ObservableMonitor((byte) 0)
    {
        @Override
        public void evaluate() throws ObservableException
        {
            // These values replace the field defaults of 50 and 30 while the screen is visible.
            maxGroupMembership = Alaskaki.getUiModels().getMaxMembersLimit().get();
            maxGroupParticipants = Alaskaki.getUiModels().getMaxGroupsLimit().get();
            if (contactListView.getItems().size() > 0)
            {

                targetList.setVisibility(View.VISIBLE);
                noContactsView.setVisibility(View.GONE);
            }
            else
            {
                noContactsView.setVisibility(View.VISIBLE);
                targetList.setVisibility(View.GONE);
            }
            boolean isFirstTime = !Alaskaki.getDataModel().isSetupSuccess();

            createCheckbox.setVisibility(isFirstTime ? View.GONE : View.VISIBLE);
            // Unchecking here fires the checkbox listener, which also restores the 128-character
            // name limit.
            if (isFirstTime)
            {
                createCheckbox.setChecked(false);
            }
        }
    };

    /**
     * Returns false while the categories are pending. Once loaded, it builds the spinner entries:
     * "All" (id -1) first, the model's categories, then phone contacts (id -2) last when contacts
     * are included, matching the special ids in matches().
     */
    private final ConditionalMonitor loadContactsTask = new ConditionalMonitor()
    {
        @Override
        public boolean isSatisfied() throws ObservableException
        {
            ObservableList<ContactCategory> categoryList = Alaskaki.getDataModel()
                    .getCategories(BbmdsModel.ValueSet.second);

            if (categoryList.isPending())
            {
                return false;
            }

            // Copied into a new list so the extra entries can be inserted.
            categories = new ArrayList<>(categoryList.get());

            final ContactCategory allCategory = new ContactCategory();
            allCategory.id = "-1";
            allCategory.name = getString(R.string.update_all);

            categories.add(0, allCategory);
            if (includeContacts)
            {
                final ContactCategory phoneContactCategory = new ContactCategory();
                phoneContactCategory.id = "-2";
                phoneContactCategory.name = getString(R.string.outer_circle_category_phone_contacts);
                categories.add(phoneContactCategory);
            }

            List<String> labels = new ArrayList<>();

            for (ContactCategory category : categories)
            {
                labels.add(ConversationText.categoryLabel(category));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(StartGroupChatActivity.this,
                    R.layout.nav_spinner_item, labels)
            {
                // Only the closed spinner view is customized; position 0 shows the screen title
                // there, while the dropdown keeps the category labels.
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextColor(ContextCompat.getColor(StartGroupChatActivity.this, R.color.black));
                    if (position == 0)
                    {
                        tv.setText(getString(R.string.start_group_chat));
                    }
                    else
                    {
                        tv.setText(getItem(position));
                    }
                    return view;
                }
            };

            adapter.setDropDownViewResource(R.layout.nav_spinner_dropdown_item);
            categorySpinner.setAdapter(adapter);

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Guards against positions beyond the loaded categories.
                    if (position < categories.size())
                    {
                        // Category ids must be numeric strings, since each is parsed as a long
                        // here.
                        selectedGroupId = Long.parseLong(categories.get(position).id);
                        // Recomputes the category filter before redrawing, so the adapter sees the
                        // new contents.
                        contactFilterList.computed.refresh();
                        contactAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    // With nothing selected, the list falls back to "All".
                    selectedGroupId = -1;
                    contactFilterList.computed.refresh();
                    contactAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
    };

    /**
     * Waits until every chosen user's existence is known and the new group's settings are
     * available. It then invites the gathered addresses and opens the group conversation once.
     */
    private final class GroupCreateTask extends ConditionalMonitor
    {
        private List<String> contactEmails;
        private List<String> userUris;

        public GroupCreateTask(final List<String> contactEmails, final List<String> userUris)
        {
            super();
            this.contactEmails = contactEmails;
            this.userUris = userUris;
        }

        @Override
        public boolean isSatisfied() throws ObservableException
        {
            List<String> emails = new ArrayList<>();

            // The list is rebuilt from scratch on every evaluation, so repeated evaluations do not
            // add duplicate addresses.
            if (contactEmails != null)
            {
                emails.addAll(contactEmails);
            }

            boolean pendingRefresh = false;
            if (userUris != null)
            {
                for (String userUri : userUris)
                {
                    UserProfile userProfile = Alaskaki.getDataModel().getUser(userUri);

                    // A user whose existence is still MAYBE postpones everything; users that do
                    // not exist are left out of the invites.
                    if (userProfile.getExists() == TriState.MAYBE)
                    {
                        pendingRefresh = true;
                    }
                    else if (userProfile.getExists() == TriState.YES)
                    {
                        // The user's first alias value is used as the invite address.
                        emails.add(ConversationText.firstAliasValue(userProfile));
                    }
                }
            }

            if (!pendingRefresh)
            {
                final String groupUri = groupName.get();

                if (!TextUtils.isEmpty(groupUri))
                {
                    GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(groupUri);

                    // A MAYBE visibility means the group's settings are not loaded yet, so the
                    // task keeps waiting.
                    if (groupSettings.visibility != TriState.MAYBE)
                    {
                        final String name = groupSettings.name;
                        // Invites go out under the group's stored name, together with the local
                        // and cloud contact emails.
                        InviteHelper.getInstance(StartGroupChatActivity.this).sendPinInvites(groupUri, name, emails);

                        final ListenableFuture<String> future = GroupUtils.findGroupConversationUri(groupUri);

                        if (!conversationLaunched)
                        {
                            Logger.info("StartGroupChatActivitynew group creation finished: launchGroupConversation");
                            // directExecutor runs the listener on whichever thread completes the
                            // future.
                            future.addListener(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        GroupUtils.openGroupConversation(StartGroupChatActivity.this,
                                                groupUri, future.get());
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.error(e);
                                    }
                                }
                            }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
                        }

                        // Set whether or not the listener was attached; returning true ends the
                        // monitor.
                        conversationLaunched = true;
                        finish();
                        return true;
                    }
                }
            }

            // Returning false keeps the task waiting for the next evaluation.
            return false;
        }
    }
}
