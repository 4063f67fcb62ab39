/*
 * Lets the user pick a contact to chat with, or type a PIN or invite code and hand it back as the
 * activity's result. A search query drives contactsFilter, which matches contacts by title,
 * nickname, vanity PIN or first PIN and can keep only contacts in a given protection state.
 * listFilter places those matches among extra start-group, find-more and find-coworkers rows for
 * the RecyclerView adapter. Typing a value that InviteHelper accepts shows a start-chat row;
 * tapping it returns a hex id at once, while any other valid code waits for a
 * resolveVanityPinResult message, which onMessage passes to the stored pinLookupAnswered callback.
 * The monitor and the data-store consumer registration are active only between onResume and
 * onPause.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactStoreCacheLoader;
import com.norvanor.chat.ContactStoreListener;
import com.norvanor.chat.BbmdsModel.LookupResult;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.ContactSelectionTarget;
import com.norvanor.ui.ContentBinder;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MultiAvatarView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiHelpers;
import com.norvanor.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartChatActivity extends BaliChildActivity implements ConsumerListener
{
    /**
     * Created at the end of onCreate, after both filters exist; its count and rows come from
     * listFilter.
     */
    private ContactAdapter adapter;
    private Toolbar toolbar;
    /**
     * Holds only the real contacts that pass the query and the protected-contacts mode; listFilter
     * builds on its items.
     */
    private TextFilteredList<ContentBinder> contactsFilter;

    @Inject
    BbmdsModel bbmdsModel;
    /**
     * The list the adapter shows: contactsFilter's items plus up to three extra rows, built in its
     * compute override.
     */
    private TextFilteredList<ContentBinder> listFilter;
    private RecyclerView recyclerView;
    /**
     * Read from the launching intent; adds a find-more row just before the contacts.
     */
    private boolean showFindMore;
    /**
     * True only when the intent asks for it and the model reports the cloud directory as enabled;
     * adds a row after the contacts.
     */
    private boolean showFindCoworkers;
    /**
     * 1, 2 or 3 turns on protected filtering, each value requiring a different Passphrases check;
     * any other value, including the default 0, turns it off.
     */
    private int protectedContactsMode;
    @Inject
    SafeValidator safeValidator;
    /**
     * True when the trimmed query is not the local PIN and InviteHelper accepts it as a hex id or
     * a valid code; recomputed on every query change.
     */
    boolean isInviteCode;
    /**
     * Starts true because onCreateOptionsMenu normally expands the search view; the expand and
     * collapse callbacks keep it in sync afterwards.
     */
    boolean searchActive = true;
    private ToolbarStyler toolbarStyler = null;
    public SearchView searchView;
    /**
     * Shared by the tap handler and onMessage: the tap records the code being looked up, and
     * onMessage fills in the resolved label and the isPending outcome.
     */
    VanityPinResult vanityPinState;
    /**
     * Set on each tap on a valid non-hex code, replacing any earlier one, and cleared by onMessage
     * right after it runs, so each lookup is answered at most once.
     */
    Runnable pinLookupAnswered;
    /**
     * Set only when a lookup reports failure and cleared on the next query change, so the
     * not-found text stays until the user edits the query.
     */
    boolean pinNotFound;
    /**
     * The trimmed query text; it stays null until the first query change.
     */
    String currentPin;
    ProgressBar findPinProgress;
    ImageView startChatIcon;
    TextView startChatText;
    View startChatView;
    private View startChatByPinView;

    /**
     * evaluate repeats the start-chat row logic of onQueryTextChange and then refreshes list
     * visibility and the adapter; the monitor runs only between onResume and onPause.
     */
    private final ObservableMonitor monitor = new ObservableMonitor((byte) 0)
    {
        @Override
        public final void evaluate()
        {
            updateListVisibility();
            if (searchActive)
            {
                if (!TextUtils.isEmpty(currentPin))
                {
                    startChatView.setVisibility(View.VISIBLE);
                    // pinNotFound is tested first, so a failed lookup shows the error text even
                    // while the query still counts as an invite code.
                    if (pinNotFound)
                    {
                        startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                        startChatText.setText(R.string.contact_not_found);
                        startChatText.setTextColor(getResources().getColorStateList(R.color.error_text_color));
                    }
                    else if (isInviteCode)
                    {
                        startChatIcon.setImageResource(R.drawable.ic_chat_pin);
                        startChatText.setText(String.format(getString(R.string.start_chat_with_contact), currentPin));
                        startChatText.setTextColor(getResources().getColorStateList(R.color.grid_item_text_color));
                    }
                    else
                    {
                        startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                        startChatText.setText(R.string.start_chat_by_type_pin);
                        startChatText.setTextColor(getResources().getColorStateList(R.color.conversation_send_text_color_disabled));
                    }
                }
                else
                {
                    startChatView.setVisibility(View.GONE);
                }
            }
            // adapter is only assigned at the end of onCreate, so this guard covers any evaluation
            // that comes earlier.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The modules are registered in the constructor so they are in place before any lifecycle
     * callback runs.
     */
    public StartChatActivity()
    {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    /**
     * The result is a one-element list under the selected-contacts-pins extra with RESULT_OK, and
     * the activity finishes at once, so nothing runs after this for the current screen.
     */
    private void returnPin(String pin)
    {
        Intent intent = new Intent();
        ArrayList<String> pinList = new ArrayList<>();
        pinList.add(pin);
        intent.putStringArrayListExtra("com.norvanor.selectedcontactspins", pinList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);
        // Must run before bbmdsModel is read below for showFindCoworkers and the contact list;
        // until then the injected fields are null.
        getActivityComponent().inject(this);
        // Clears the window background so only the layout draws behind the list.
        getWindow().setBackgroundDrawable(null);
        showFindMore = getIntent().getBooleanExtra("com.norvanor.showfindmore", false);
        isInviteCode = false;
        showFindCoworkers = getIntent().getBooleanExtra("com.norvanor.showFindCoworkersWhenAllowed", false)
                && bbmdsModel.isCloudDirectoryEnabled();
        protectedContactsMode = getIntent().getIntExtra("com.norvanor.showprotectedcontacts", 0);
        recyclerView = (RecyclerView) findViewById(R.id.startchat_target_list);
        startChatByPinView = findViewById(R.id.start_chat_by_pin);
        startChatByPinView.setVisibility(View.GONE);
        startChatView = findViewById(R.id.startchat);
        startChatIcon = (ImageView) findViewById(R.id.start_chat_icon);
        startChatText = (TextView) findViewById(R.id.start_chat);
        findPinProgress = (ProgressBar) findViewById(R.id.find_pin_progress);
        if (startChatByPinView != null)
        {
            // This view is hidden above, so touches reach the pin listener only if it is made
            // visible again.
            startChatByPinView.setOnTouchListener(pinClickListener);
        }
        final View layout = findViewById(R.id.select_contact_root);
        if (layout != null)
        {
            layout.setOnTouchListener(touchListener);
        }
        // Both the root layout and the list share the keyboard-hiding listener, so touching either
        // one dismisses the soft keyboard.
        recyclerView.setOnTouchListener(touchListener);
        registerForContextMenu(recyclerView);
        // Created here so the tap handler and onMessage never see a null state object.
        vanityPinState = new VanityPinResult("","","");
        findViewById(R.id.toolbar_header).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_header).setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar_search_new);

        // The divider is anchored below the new toolbar header, which replaces the old header
        // hidden just above.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.greyDividingLine1).getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.new_toolbar_header);

        toolbarStyler = new ToolbarStyler(this, toolbar);
        toolbarStyler.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getString(R.string.start_chat));
        final BbmdsModel model = bbmdsModel;
        final ContactStoreListener storeListener = new ContactStoreListener(model);
        // The contact source is cached on the model through a weak reference, so later instances
        // reuse it while it is still reachable elsewhere; once it has been collected, a new loader
        // is built and cached.
        DerivedList base = model.dialogUiRef.get();
        if (base == null)
        {
            base = new ContactStoreCacheLoader(model, storeListener);
            model.dialogUiRef = new WeakReference<DerivedList<ContentBinder>>(base);
        }
        contactsFilter = new TextFilteredList(base)
        {
            @Override
            public final boolean matches(Object data)
            {
                final ContentBinder item = (ContentBinder) data;
                // Only ContactSelectionTarget entries get the custom checks; any other item goes
                // straight to the default title match at the end.
                if (item instanceof ContactSelectionTarget)
                {
                    final ContactRecord contactToCheck = ((ContactSelectionTarget) item).contactInfo;
                    if ((contactToCheck.type == ContactType.USER) || (contactToCheck.type == ContactType.CHATBOT))
                    {
                        final UserProfile userToCheck = contactToCheck.user;
                        // In protected mode a user or chatbot is dropped unless it passes the
                        // check for its mode: mode 2 needs isProtectionEnabled, mode 1
                        // isProtectionAllowed and mode 3 isProtectionActive.
                        if ((isProtectedFilterMode()) && (
                                (protectedContactsMode == 2 && !Passphrases.isProtectionEnabled(userToCheck))
                                        || (protectedContactsMode == 1 && !Passphrases.isProtectionAllowed(userToCheck))
                                        || (protectedContactsMode == 3 && !Passphrases.isProtectionActive(userToCheck))))
                        {
                            return false;
                        }
                        // The match is a case-insensitive substring test on nickname, then vanity
                        // PIN, then the first PIN only. For example, the query "ab" matches the
                        // nickname "Abby" because "abby" contains "ab". If none of them match, the
                        // item still gets the default title match.
                        String lowerFilter = filterText;
                        if (!TextUtils.isEmpty(lowerFilter))
                        {
                            lowerFilter = lowerFilter.toLowerCase();
                            if (!TextUtils.isEmpty(userToCheck.nickname) && userToCheck.nickname.toLowerCase().contains(lowerFilter))
                            {
                                return true;
                            }
                            if (!TextUtils.isEmpty(userToCheck.vanityPin) && userToCheck.vanityPin.toLowerCase().contains(lowerFilter))
                            {
                                return true;
                            }
                            if (!userToCheck.pins.isEmpty() && !TextUtils.isEmpty(userToCheck.pins.get(0))
                                    && userToCheck.pins.get(0).toLowerCase().contains(lowerFilter))
                            {
                                return true;
                            }
                        }
                    }
                    else if ((contactToCheck.type == ContactType.LOCAL_CONTACT) && (isProtectedFilterMode()))
                    {
                        return false;
                    }
                }
                return super.matches(item);
            }

            @Override
            public final String textOf(Object data)
            {
                return ((ContentBinder) data).getTitle();
            }
        };
        listFilter = new TextFilteredList(base)
        {

            @Override
            public final String textOf(Object data)
            {
                return ((ContentBinder) data).getTitle();
            }

            @Override
            public final List<ContentBinder> compute() throws ObservableException
            {
                List<ContentBinder> textFilteredList = new ArrayList<>();
                // Reads the query from contactsFilter, not from this list's own filter text.
                if (TextUtils.isEmpty(contactsFilter.getFilterText()))
                {
                    // Each extra row is a ContactSelectionTarget around a blank profile whose only
                    // content is a fixed uri string.
                    UserProfile start_group_user = new UserProfile();
                    start_group_user.uri = "select_contact_activity_start_group_user_uri";
                    textFilteredList.add(new ContactSelectionTarget(new ContactRecord(start_group_user)));
                }
                if (showFindMore)
                {
                    UserProfile find_more_user = new UserProfile();
                    find_more_user.uri = "select_contact_activity_find_more_fake_user_uri";
                    textFilteredList.add(new ContactSelectionTarget(new ContactRecord(find_more_user)));
                }
                textFilteredList.addAll(contactsFilter.getItems());
                if (showFindCoworkers)
                {
                    UserProfile find_more_cloud_ds = new UserProfile();
                    find_more_cloud_ds.uri = "select_contact_activity_find_more_cloud_ds_user_uri";
                    textFilteredList.add(new ContactSelectionTarget(new ContactRecord(find_more_cloud_ds)));
                }
                return textFilteredList;
            }
        };
        adapter = new ContactAdapter(this, recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        @SuppressWarnings("checkstyle:hiddenfield")
        public final boolean onTouch(View v, MotionEvent event)
        {
            final Window window = getWindow();
            if ((window != null) && (window.getCurrentFocus() != null))
            {
                UiUtils.hideSoftKeyboardAndClearFocus(StartChatActivity.this, true);
            }
            return false;
        }
    };
    private final View.OnTouchListener pinClickListener = new View.OnTouchListener()
    {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event while search is active, so the view consumes the whole
            // gesture; when search is inactive it returns false and the touch passes on.
            boolean retVal = false;
            if (searchActive)
            {
                // A release counts as a tap only when the finger lifts inside the view's bounds
                // and the query counts as an invite code; other events are consumed without
                // action.
                if (isInviteCode && event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= v.getWidth() && event.getY() <= v.getHeight())
                {
                    // A hex id needs no lookup and is returned immediately; other valid codes show
                    // the progress spinner in place of the icon until the lookup answers.
                    if (InviteHelper.isHexId(currentPin))
                    {
                        returnPin(currentPin);
                    }
                    else if (InviteHelper.isValidCode(currentPin))
                    {
                        findPinProgress.setVisibility(View.VISIBLE);
                        startChatIcon.setVisibility(View.GONE);
                        vanityPinState.setVanityPin(currentPin);

                        // Uses the custom PIN lookup's result once onMessage has its answer
                        pinLookupAnswered = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                findPinProgress.setVisibility(View.GONE);
                                startChatIcon.setVisibility(View.VISIBLE);
                                // Re-checked because the query may have changed during the lookup.
                                // If the new text is no longer a valid code, nothing is returned.
                                if (InviteHelper.isValidCode(currentPin))
                                {
                                    // isPending true is how onMessage signals success; false means
                                    // the lookup failed or returned no PIN.
                                    if (!vanityPinState.isPending)
                                    {
                                        pinNotFound = true;
                                        if (searchActive)
                                        {
                                            if (!TextUtils.isEmpty(currentPin))
                                            {
                                                startChatView.setVisibility(View.VISIBLE);
                                                if (pinNotFound)
                                                {
                                                    startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                                                    startChatText.setText(R.string.contact_not_found);
                                                    startChatText.setTextColor(getResources().getColorStateList(R.color.error_text_color));
                                                }
                                                else if (isInviteCode)
                                                {
                                                    startChatIcon.setImageResource(R.drawable.ic_chat_pin);
                                                    startChatText.setText(String.format(getString(R.string.start_chat_with_contact), currentPin));
                                                    startChatText.setTextColor(getResources().getColorStateList(R.color.grid_item_text_color));
                                                }
                                                else
                                                {
                                                    startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                                                    startChatText.setText(R.string.start_chat_by_type_pin);
                                                    startChatText.setTextColor(getResources().getColorStateList(R.color.conversation_send_text_color_disabled));
                                                }
                                            }
                                            else
                                            {
                                                startChatView.setVisibility(View.GONE);
                                            }
                                        }
                                        return;
                                    } else {
                                        // On success the result is the resolved label, not the
                                        // typed text.
                                        currentPin = vanityPinState.label;
                                    }
                                    returnPin(currentPin);
                                }
                            }
                        };
                    }
                }
                retVal = true;
            }
            return retVal;
        }
    };

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // With no menu nothing is inflated and false is returned.
        if (menu == null)
        {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_select_contact, menu);
        toolbarStyler.applyContactMenu(menu);
        if (menu.findItem(R.id.menu_contact_search) != null)
        {
            final MenuItem searchActionView = menu.findItem(R.id.menu_contact_search);
            // In protected mode the search is left collapsed.
            if (!isProtectedFilterMode())
            {
                MenuItemCompat.expandActionView(searchActionView);
            }
            searchView = ((SearchView) MenuItemCompat.getActionView(searchActionView));
            MenuItemCompat.setOnActionExpandListener(searchActionView, new MenuItemCompat.OnActionExpandListener()
            {
                @Override
                public final boolean onMenuItemActionExpand(MenuItem item)
                {
                    searchActive = true;
                    return true;
                }

                @Override
                public final boolean onMenuItemActionCollapse(MenuItem item)
                {
                    // Collapsing hides the start-chat row here because the row is refreshed only
                    // while searchActive is true.
                    searchActive = false;
                    startChatView.setVisibility(View.GONE);
                    return true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {

                @Override
                public final boolean onQueryTextSubmit(String query)
                {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour; filtering happens on every text change instead.
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String newText)
                {
                    UiUtils.isFeatureDisabled();
                    // Clears any earlier not-found state so each edit starts from a fresh row
                    // state before isInviteCode is recomputed.
                    pinNotFound = false;
                    currentPin = newText.trim();
                    contactsFilter.setFilterText(currentPin);
                    updateListVisibility();
                    searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The user's own PIN, compared ignoring case, never counts as an invite code;
                    // for any other text, either InviteHelper check is enough.
                    isInviteCode = !currentPin.equalsIgnoreCase(Alaskaki.getDataModel().getLocalPin())
                            && (InviteHelper.isHexId(currentPin) || InviteHelper.isValidCode(currentPin));
                    if (searchActive)
                    {
                        if (!TextUtils.isEmpty(currentPin))
                        {
                            startChatView.setVisibility(View.VISIBLE);
                            if (pinNotFound)
                            {
                                startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                                startChatText.setText(R.string.contact_not_found);
                                startChatText.setTextColor(getResources().getColorStateList(R.color.error_text_color));
                            }
                            else if (isInviteCode)
                            {
                                startChatIcon.setImageResource(R.drawable.ic_chat_pin);
                                startChatText.setText(String.format(getString(R.string.start_chat_with_contact), currentPin));
                                startChatText.setTextColor(getResources().getColorStateList(R.color.grid_item_text_color));
                            }
                            else
                            {
                                startChatIcon.setImageResource(R.drawable.ic_chat_pin_disabled);
                                startChatText.setText(R.string.start_chat_by_type_pin);
                                startChatText.setTextColor(getResources().getColorStateList(R.color.conversation_send_text_color_disabled));
                            }
                        }
                        else
                        {
                            startChatView.setVisibility(View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });

            // The hint mentions PIN entry only when UiUtils.isFeatureDisabled() returns false.
            searchView.setQueryHint(getString(UiUtils.isFeatureDisabled() ? R.string.contacts_search : R.string.contacts_search_or_type_pin));
        }
        // Select-all and done are hidden.
        setItemVisible(menu.findItem(R.id.menu_select_all_contact), false);
        setItemVisible(menu.findItem(R.id.menu_done), false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With an empty query the start-group row alone keeps the list visible, so the no-contacts
     * message can appear only when a non-empty query matches nothing and neither the find-more nor
     * the find-coworkers row is enabled.
     */
    private void updateListVisibility()
    {
        if (listFilter.getItems().size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_contacts_message).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.no_contacts_message).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause()
    {
        // Teardown runs in the reverse order of onResume, before super.onPause.
        monitor.stop();
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Registered after super.onResume and removed in onPause, so message delivery is tied to
        // the resumed state.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
        monitor.start();
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The preference is only read here; showOuterCircleContactsTip is called whenever the flag
        // is still false.
        if (!Alaskaki.getDefaultPreferences().getBoolean("has_shown_outer_circle_contacts_tab_tip", false))
        {
            final Window window = getWindow();
            UiHelpers.showOuterCircleContactsTip(this, window.getDecorView());
        }
    }

    private boolean isProtectedFilterMode()
    {
        // Must agree with the mode checks in contactsFilter.matches: values 1, 2 and 3 are the
        // only protected modes.
        return protectedContactsMode == 2 || protectedContactsMode == 1 || protectedContactsMode == 3;
    }

    final class ContactAdapter extends SelectableRecyclerAdapter
    {

        public ContactAdapter(final Context context, final RecyclerView recyclerView)
        {
            super(context, recyclerView);
        }

        @Override
        public final long getItemId(final int position)
        {
            // The id is the position, so ids shift whenever rows are added or removed and do not
            // follow a contact.
            return position;
        }

        @Override
        public final int getItemCount()
        {
            // Guards against a null listFilter and reports 0 for an empty list; otherwise the
            // count is listFilter.size().
            if ((listFilter == null) || (listFilter.size() == 0))
            {
                return 0;
            }
            return listFilter.size();
        }

        @Override
        public final Object getItem(final int position)
        {
            // Returns null for an empty list, which bind then ignores.
            if ((listFilter == null) || (listFilter.size() == 0))
            {
                return null;
            }
            return (ContentBinder) listFilter.get(position);
        }

        @Override
        public final ItemBinder<ContentBinder> createItemHolder(final ViewGroup parent, final int viewType)
        {
            return new ItemBinder()
            {
                InlineImageTextView name;
                MultiAvatarView avatar;
                View itemView;

                @Override
                public final void bind(final Object data, final int position) throws ObservableException
                {
                    // Skips a null item or a negative position, leaving the recycled row as it is.
                    final ContentBinder binder = (ContentBinder) data;
                    if ((position < 0) || (binder == null))
                    {
                        return;
                    }

                    binder.applyToText(name);
                    binder.applyToAvatar(avatar);
                    itemView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public final void onClick(final View v)
                        {
                            // Tapping a row lets the item apply its own action with this activity,
                            // then finishes the screen.
                            binder.applyContext(StartChatActivity.this);
                            finish();
                        }
                    });
                }

                @Override
                public final View createView(final LayoutInflater inflater, final ViewGroup viewGroup)
                {
                    // Inflated with the activity's own inflater rather than the one passed in; the
                    // parent is given only for layout parameters and the row is not attached.
                    itemView = LayoutInflater.from(StartChatActivity.this).inflate(R.layout.start_chat_item, viewGroup, false);
                    name = (InlineImageTextView) itemView.findViewById(R.id.contact_name);
                    avatar = (MultiAvatarView) itemView.findViewById(R.id.contact_photo);
                    avatar.setCircular(true);
                    return itemView;
                }

                @Override
                public final void recycle()
                {
                    // Clears the avatar, text and inline drawables so a reused row shows nothing
                    // from its previous contact.
                    avatar.recycle();
                    name.setText(null);
                    name.setCompoundDrawables(null, null, null, null);
                }
            };
        }

        @Override
        public final int getItemViewType(final int position)
        {
            // One view type only, so every row, including the extra ones, uses the same layout.
            return 0;
        }
    }

    /**
     * Nothing needs releasing when the consumer is closed.
     */
    @Override
    public final void onClosed()
    {

    }

    @Override
    public final void onMessage(ServiceLayerMessage message)
    {
        // Only vanity PIN lookup results are handled; every other message type is ignored.
        if ("resolveVanityPinResult".equals(message.type))
        {
            try
            {
                final JSONObject response = message.payload;
                final String responseLabel = response.optString("vanityPin");
                // The state is updated only when the answer is for the current query, compared
                // ignoring case, so answers for text the user has since changed are dropped. For
                // example, with query "Abc" and response vanityPin "abc", result SUCCESS and pin
                // "P", label becomes "P", vanityPin becomes "abc" and isPending becomes true.
                if (currentPin.equalsIgnoreCase(responseLabel))
                {
                    if (vanityPinState != null)
                    {
                        // getString throws JSONException when "result" is missing. The catch below
                        // then leaves vanityPinState unchanged, and the lookup's check does not run.
                        final LookupResult result = LookupResult.fromString(response.getString("result"));
                        if (result.equals(LookupResult.SUCCESS))
                        {
                            final String newLabel = response.optString("pin");
                            // A success with an empty "pin" counts as a failure. It is marked
                            // TEMPORARY_FAILURE and not pending, so the lookup's check reports "not
                            // found".
                            if (newLabel != null && !newLabel.isEmpty())
                            {
                                vanityPinState.label = newLabel;
                                // The vanity PIN is replaced only with a non-empty value, so the
                                // code recorded by the tap handler is kept otherwise.
                                if (!responseLabel.isEmpty())
                                {
                                    vanityPinState.vanityPin = responseLabel;
                                }
                                vanityPinState.isPending = true;
                            }
                            else
                            {
                                vanityPinState.status = LookupResult.TEMPORARY_FAILURE;
                                vanityPinState.isPending = false;
                            }
                        }
                        else
                        {
                            // Any result other than SUCCESS marks the lookup as failed; the
                            // previous label is left as it was.
                            vanityPinState.isPending = false;
                        }
                    }
                }
                // The callback runs when its recorded vanity PIN matches the response, even if the
                // block above skipped the update, and it is cleared afterwards so a repeated
                // message cannot run it again.
                if (pinLookupAnswered != null && responseLabel.equalsIgnoreCase(vanityPinState.vanityPin))
                {
                    pinLookupAnswered.run();
                    pinLookupAnswered = null;
                }

            }
            catch (JSONException exception)
            {
                // A malformed response is only logged; the spinner stays until another matching
                // answer arrives or the query changes.
                Logger.info("Cannot verify Custom PIN - error", new Object[0]);
                Logger.error(exception);
            }
        }
    }
}
