/*
 * Shows the user's contacts in a sticky-header grid, with one section per contact category plus
 * sections for phone contacts and chat bots, and placeholder entries that open the invites tab or
 * the cloud directory search. contactsLoader builds those sections from the name-filtered chat
 * list and the category data. The adapter created in enableMonitors displays them, and
 * refreshCallback re-evaluates them to switch between initializing, empty and normal layouts and
 * to announce finished deletions. Search text reaches searchAdapter's filter from the toolbar
 * SearchView or from onQueryChanged, and contactsLoader reads the filtered items. Multi-selection
 * goes through ContextualMenuHandler, which calls back into populateMenu and handleItemClick for
 * chat, profile, category and delete actions. onResume and onPause drive enableMonitors and
 * disableMonitors, and onDestroy releases the adapter and saves the scroll position.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.ScreenName;
import com.norvanor.adapters.trackers.ScreenViewTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.diagnostics.EventTracker.EventProperty;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.CategoryContact;
import com.norvanor.chat.Contact;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.PartnerAppRequest;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.contacts.ContactsSyncHelper;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.FloatingActionButton;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.SearchEditText;
import com.norvanor.ui.Section;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.activities.BroadcastActivity;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.SelectCategoryActivity;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.ui.activities.SelectGroupActivity;
import com.norvanor.ui.activities.StartGroupChatActivity;
import com.norvanor.ui.activities.TeamChatSetupActivity;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.dialogs.CheckboxDialog;
import com.norvanor.ui.views.ContextMenuView;
import com.norvanor.ui.widget.TechTipView;
import com.norvanor.util.CategoryHelper;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;
import com.norvanor.util.UiHelpers;
import com.norvanor.util.UiUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class ContactsFragment extends MonitoredFragment implements SearchEditText.SearchListener, ContextualMenuHandler.ContextualMenuCallback {
    /**
     * Static, so the position saved in onDestroy carries over to the next instance, which restores
     * it in onCreateView.
     */
    private static int savedScrollPosition = 0;
    /**
     * Built once in enableMonitors over contactsLoader. disableMonitors pauses it, and onDestroy
     * releases and clears it.
     */
    private StickyHeaderGridAdapter<ContactRecord, String, Long> contactAdapter;
    /**
     * contactsLoader.isLoaded() recomputes these four flags on every call. Each one names a source
     * that was still pending at the last check, and they feed its result, the warning in
     * refreshCallback and the delayed report posted in onResume.
     */
    private boolean categoryListMissing;
    private boolean defaultCategoryMissing;
    private boolean categoryListMissingValue;
    private boolean userMissing;
    @Inject
    EventTracker trackerAdapter;
    @Inject
    public SafeValidator messageStore;
    @Inject
    TrackerFactory trackerSource;
    /**
     * Set from the inflater in onCreateView. MoveContactsCallback casts it to an Activity, so it
     * has to be an activity context.
     */
    Context context;
    /**
     * refreshCallback switches between these two: emptyLayout for EMPTY, nonEmptyLayout for
     * NORMAL, and both hidden while INITIALIZING.
     */
    private View emptyLayout;
    private View nonEmptyLayout;
    /**
     * The search handlers show this when contactsLoader has no sections after filtering.
     */
    private View noContactsFoundLayout;
    private StickyGridHeadersGridView contactsList;
    private FloatingActionButton floatingButton;
    /**
     * handleItemClick sets this to the number of contacts chosen for deletion and resets
     * deletedCount to 0. compute() adds each drop in user count to deletedCount, and
     * refreshCallback shows the snackbar once the two are equal.
     */
    private int pendingDeleteCount;
    private int deletedCount;
    /**
     * User count from the previous compute() pass. A smaller count now is added to deletedCount as
     * that many deletions.
     */
    private int previousUserCount;
    private ContextualMenuHandler<ContactRecord> selectionHelper;
    private TextView noContactsLabel;
    private Button addCoworkersButton;
    /**
     * Latest filter text, null until a search starts. It chooses the empty-state label and seeds
     * the cloud directory search in openSearch.
     */
    private String searchQuery;
    /**
     * Non-null while a tip is showing, which stops enableMonitors from posting another.
     * disableMonitors dismisses it and clears the field.
     */
    private TechTipView outerCircleTip;
    private ScreenViewTracker contactsTracker;
    /**
     * Delayed report posted in onResume when remote config enables it. cancelMissingContactsCheck
     * removes it and nulls the field.
     */
    private Runnable missingContactsCheck;
    /**
     * Starts as UNSET so that the first evaluation always counts as a change and sets the layout
     * visibility.
     */
    private int listState = ListSection.UNSET;
    private final BadgeCounts app = Alaskaki.getAppModel();
    /**
     * Main-thread handler for the delayed tip and for the 30-second missing-contacts report.
     * removeCallbacks on the same handler cancels the report.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides the soft keyboard and clears focus on any touch on the root or the grid. It returns
     * false so the touch is not consumed and still reaches the grid for scrolling and clicks.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Needs an attached fragment and a focused view, because both the window token and
            // clearFocus go through that view.
            if (ContactsFragment.this.isAdded() && ContactsFragment.this.getActivity().getWindow() != null && ContactsFragment.this.getActivity().getWindow().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) ContactsFragment.this.getActivity().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(ContactsFragment.this.getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                ContactsFragment.this.getActivity().getWindow().getCurrentFocus().clearFocus();
            }
            return false;
        }
    };
    /**
     * Becomes true on the first evaluation that finds every source ready and is never cleared in
     * this class. From then on refreshCallback skips the pending checks, so later gaps cannot send
     * the list back to INITIALIZING.
     */
    protected boolean contactsLoaded = false;
    /**
     * Set on the delete dialog, so closing the dialog ends the selection action mode.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            if (ContactsFragment.this.selectionHelper != null) {
                ContactsFragment.this.selectionHelper.finishActionMode();
            }
        }
    };
    /**
     * Started in enableMonitors and stopped in disableMonitors. Its evaluate() turns the state of
     * contactsLoader and the data model into the visible layouts, labels and delete snackbar.
     */
    private final ObservableMonitor refreshCallback = new ObservableMonitor() {
        @Override
        protected final void evaluate() throws ObservableException {
            // Empty when no section holds a real contact; a trailing fake entry does not count.
            boolean allEmpty = true;
            // Example: a phone section holding only the trailing find-more entry has size 1, so i
            // becomes 0 and allEmpty stays true. A section with one real contact plus that entry
            // gives i = 1, which ends the scan.
            Iterator<Section<ContactRecord, Long>> it = ContactsFragment.this.contactsLoader.getItems().iterator();
            while (it.hasNext()) {
                Section section = it.next();
                int size = section.items.size();
                if (size > 0) {
                    int i;
                    if (ContactsFragment.isFakeUserUri(((ContactRecord) section.items.get(size - 1)).user.uri)) {
                        i = size - 1;
                    } else {
                        i = size;
                    }
                    if (i > 0) {
                        allEmpty = false;
                        break;
                    }
                }
            }
            // loaded is chosen in order from three sources. First the latch. Then
            // contactsLoader.isLoaded(), where true means a category, the default category or a
            // user is still pending. Last, the data model's missing-contacts check.
            boolean loaded;
            if (ContactsFragment.this.contactsLoaded) {
                loaded = true;
            } else if (ContactsFragment.this.contactsLoader.isLoaded()) {
                Logger.warn("ContactsFragment  the categorized full contacts list is unavailable. This could cause the contacts list to disappear. See #146783331 & #143414951  category list missing " + ContactsFragment.this.categoryListMissing + "\n category list missing value " + ContactsFragment.this.categoryListMissingValue + "\n default category missing " + ContactsFragment.this.defaultCategoryMissing + "\n user is missing " + ContactsFragment.this.userMissing + "\n missing user primary key " + ContactsFragment.this.missingUserKey + "\n missing category id " + ContactsFragment.this.missingCategoryId);
                loaded = false;
            } else if (Alaskaki.getDataModel().checkMissingContacts()) {
                Logger.warn("ContactsFragment  the user contacts list is pending or a user is unavailable, which could hide the contacts list. See #146783331 & #143414951 ");
                loaded = false;
            } else {
                ContactsFragment.this.contactsLoaded = true;
                loaded = true;
            }
            int state;
            if (!loaded) {
                state = ListSection.INITIALIZING;
            } else {
                // EMPTY is chosen only when there are no real contacts and find-more is allowed.
                // With find-more off, an empty list still counts as NORMAL and the list layout is
                // shown.
                boolean findMoreEnabled = Alaskaki.getSetupConfig().isIcebergUploadAllowed();
                if (allEmpty && findMoreEnabled) {
                    state = ListSection.EMPTY;
                } else {
                    state = ListSection.NORMAL;
                }
            }
            // The button and label updates run on every evaluation, not only when the state
            // changes, so a new query or a change in the cloud setting shows at once.
            int visibility = Alaskaki.getDataModel().isCloudDirectoryEnabled() ? View.VISIBLE : View.GONE;
            ContactsFragment.this.addCoworkersButton.setVisibility(visibility);
            if (TextUtils.isEmpty(ContactsFragment.this.searchQuery)) {
                ContactsFragment.this.noContactsLabel.setText(R.string.contacts_status_no_contacts);
            } else {
                ContactsFragment.this.noContactsLabel.setText(R.string.select_contact_all_filtered);
            }
            // Layouts change only on a state transition. Entering NORMAL or EMPTY also cancels the
            // pending 30-second report, since the list has now resolved.
            if (state != ContactsFragment.this.listState) {
                ContactsFragment.this.listState = state;
                if (state == ListSection.INITIALIZING) {
                    Logger.warn("Contact area: initializing");
                    ContactsFragment.this.emptyLayout.setVisibility(View.GONE);
                    ContactsFragment.this.nonEmptyLayout.setVisibility(View.GONE);
                } else if (state == ListSection.NORMAL) {
                    Logger.warn("Contact area: normal contacts");
                    ContactsFragment.this.emptyLayout.setVisibility(View.GONE);
                    ContactsFragment.this.nonEmptyLayout.setVisibility(View.VISIBLE);
                    ContactsFragment.this.cancelMissingContactsCheck();
                } else if (state == ListSection.EMPTY) {
                    Logger.warn("Contact area: empty");
                    ContactsFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                    ContactsFragment.this.nonEmptyLayout.setVisibility(View.GONE);
                    ContactsFragment.this.cancelMissingContactsCheck();
                }
            }
            // Example: deleting two users sets pendingDeleteCount to 2 and deletedCount to 0. When
            // compute() sees the user count fall by 2, deletedCount becomes 2 and the plural
            // message is shown with 2 formatted into it.
            if (ContactsFragment.this.pendingDeleteCount > 0 && ContactsFragment.this.pendingDeleteCount == ContactsFragment.this.deletedCount) {
                String string;
                if (ContactsFragment.this.pendingDeleteCount > 1) {
                    string = String.format(ContactsFragment.this.getString(R.string.contact_delete_notification_multiple), new Object[]{Integer.valueOf(ContactsFragment.this.pendingDeleteCount)});
                } else {
                    string = ContactsFragment.this.getString(R.string.contact_delete_notification);
                }
                UiUtils.showSnackbarWithDuration(ContactsFragment.this.getActivity(), string, Snackbar.LENGTH_SHORT);
                // -1 never equals a positive pendingDeleteCount, and pendingDeleteCount is zeroed
                // as well, so the message fires once per delete until handleItemClick arms the
                // counters again.
                ContactsFragment.this.deletedCount = -1;
                ContactsFragment.this.pendingDeleteCount = 0;
            }
        }
    };
    /**
     * Filters the list from getChatList(true) by contact name. Both search handlers call
     * setFilterText, and contactsLoader reads the filtered items, so every section follows the
     * current query.
     */
    private TextFilteredList<ContactRecord> searchAdapter = new TextFilteredList(Alaskaki.getDataModel().getChatList(true)) {
        @Override
        public final String textOf(Object item) {
            return ((ContactRecord) item).getName();
        }
    };
    /**
     * Values for the diagnostic warning. Each isLoaded() call resets them to " none" before
     * checking again.
     */
    private String missingCategoryId = " none";
    private String missingUserKey = " none";
    /**
     * Derived list of grid sections. isLoaded() reports whether any source is still pending, and
     * compute() yields no sections until none is.
     */
    private ReadOnlyDerivedList<Section<ContactRecord, Long>> contactsLoader = new ReadOnlyDerivedList<Section<ContactRecord, Long>>() {
        @Override
        public final boolean isLoaded() throws ObservableException {
            ContactsFragment.this.categoryListMissing = false;
            ContactsFragment.this.defaultCategoryMissing = false;
            ContactsFragment.this.categoryListMissingValue = false;
            ContactsFragment.this.userMissing = false;
            ContactsFragment.this.missingUserKey = " none";
            ContactsFragment.this.missingCategoryId = " none";
            ObservableList observeCategories = Alaskaki.getDataModel().observeCategory();
            if (!observeCategories.isLoaded()) {
                if (Alaskaki.getDataModel().getGlobal("defaultCategory").state == TriState.MAYBE) {
                    ContactsFragment.this.defaultCategoryMissing = true;
                }
                for (ContactCategory contactCategory : (List<ContactCategory>) observeCategories.get()) {
                    String categoryId = String.valueOf(contactCategory.id);
                    if (Alaskaki.getDataModel().observeCategoryContents(categoryId).isLoaded()) {
                        ContactsFragment.this.categoryListMissingValue = true;
                        ContactsFragment.this.missingCategoryId = categoryId;
                        break;
                    }
                }
                // Scans the filtered items, not the whole chat list, so a pending user hidden by
                // the current search is not flagged.
                for (ContactRecord contactRecord : (List<ContactRecord>) (List) ContactsFragment.this.searchAdapter.getItems()) {
                    if ((contactRecord.type == ContactType.USER || contactRecord.type == ContactType.CHATBOT) && contactRecord.user.shareState == TriState.MAYBE) {
                        ContactsFragment.this.userMissing = true;
                        ContactsFragment.this.missingUserKey = contactRecord.user.uri;
                    }
                }
                return ContactsFragment.this.categoryListMissing || ContactsFragment.this.defaultCategoryMissing || ContactsFragment.this.categoryListMissingValue || ContactsFragment.this.userMissing;
            }
            // Reached only when the category list itself reported isLoaded(). The finer checks are
            // skipped, and this flag alone decides the result.
            ContactsFragment.this.categoryListMissing = true;
            return ContactsFragment.this.categoryListMissing;
        }

        @Override
        protected final List<Section<ContactRecord, Long>> compute() throws ObservableException {
            List<Section<ContactRecord, Long>> sections;
            if (isLoaded()) {
                // While anything is pending the adapter gets no sections. refreshCallback still
                // shows INITIALIZING in that case, not EMPTY.
                sections = Collections.emptyList();
            } else {
                sections = new ArrayList<>();
                // Categories come from the data model's third value set, and their order in that
                // list sets the order of the category sections.
                List<ContactCategory> list = (List) Alaskaki.getDataModel().getCategories(BbmdsModel.ValueSet.third).getItems();
                // Id of the default category taken from the globals, or 0 when the value is
                // absent. Users with no category mapping are placed under this id.
                long optLong = Alaskaki.getDataModel().getGlobal("defaultCategory").data.optLong("value", 0L);
                Section<ContactRecord, Long> defaultSection = null;
                Hashtable<String, Long> userCategoryIds = new Hashtable<>();
                Hashtable<Long, Section<ContactRecord, Long>> sectionsByCategoryId = new Hashtable<>();
                for (ContactCategory contactCategory : list) {
                    Long categoryId = Long.valueOf(contactCategory.id);
                    Section<ContactRecord, Long> categorySection = new Section<>(Long.valueOf(contactCategory.id));
                    // If several categories share the default id, the last of them becomes
                    // defaultSection.
                    defaultSection = categoryId.longValue() == optLong ? categorySection : defaultSection;
                    sectionsByCategoryId.put(categoryId, categorySection);
                    sections.add(categorySection);
                    for (CategoryContact categoryContact : (List<CategoryContact>) (List) Alaskaki.getDataModel().observeCategoryContents(categoryId.toString()).getItems()) {
                        // A URI listed in several categories keeps the later category in list
                        // order, because put overwrites the earlier entry.
                        userCategoryIds.put(categoryContact.userUri, categoryId);
                    }
                }
                // Users with no category mapping still need a section when no category matches
                // the default id.
                boolean defaultSectionMissing = defaultSection == null;
                if (defaultSectionMissing) {
                    defaultSection = new Section<>(Long.valueOf(optLong));
                    sectionsByCategoryId.put(Long.valueOf(optLong), defaultSection);
                }
                // -777 and -778 are the header keys of the phone-contacts and chat-bot sections.
                // bindHeader and onCreateContextMenu test for the same two values.
                Section<ContactRecord, Long> phoneSection = new Section<>(Long.valueOf(-777L));
                Section<ContactRecord, Long> chatBotSection = new Section<>(Long.valueOf(-778L));
                boolean hasLocalContacts = false;
                boolean hasUsers = false;
                boolean hasChatBots = false;
                int userCount = 0;
                // Each filtered record goes to at most one section: local contacts to the phone
                // section, users to their category or the default one, chat bots to their own
                // section. Other types are skipped.
                for (Iterator it = ContactsFragment.this.searchAdapter.getItems().iterator(); it.hasNext();) {
                    ContactRecord contactRecord = (ContactRecord) it.next();
                    if (contactRecord.type == ContactType.LOCAL_CONTACT) {
                        phoneSection.items.add(contactRecord);
                        hasLocalContacts = true;
                        continue;
                    }
                    if (contactRecord.type == ContactType.USER) {
                        userCount++;
                        // The user's getId() is looked up in the map of category member URIs. With
                        // no match it falls back to the default id, whose section always exists
                        // after the step above.
                        Long l = userCategoryIds.get(contactRecord.getId());
                        if (l == null) {
                            l = optLong;
                        }
                        Section<ContactRecord, Long> userSection = sectionsByCategoryId.get(l);
                        if (userSection != null && userSection.items != null) {
                            userSection.items.add(contactRecord);
                            hasUsers = true;
                            continue;
                        }
                        // A user whose section cannot be found is logged and left out of the grid.
                        Logger.info("ContactsFragment: Missing section (null) for " + l);
                        continue;
                    }
                    if (contactRecord.type == ContactType.CHATBOT) {
                        chatBotSection.items.add(contactRecord);
                        hasChatBots = true;
                    }
                }
                // Only drops in the user count are tracked. Phone contacts and chat bots never
                // change deletedCount.
                if (ContactsFragment.this.previousUserCount > userCount) {
                    ContactsFragment.this.deletedCount += ContactsFragment.this.previousUserCount - userCount;
                }
                ContactsFragment.this.previousUserCount = userCount;
                // When no category matches the default id but users were placed, the default
                // section is put first.
                if (defaultSectionMissing && hasUsers) {
                    sections.add(0, defaultSection);
                }
                if (hasChatBots) {
                    sections.add(chatBotSection);
                }
                boolean isFindMoreEnabled = Alaskaki.getSetupConfig().isIcebergUploadAllowed();
                boolean isCloudDirectoryEnabled = Alaskaki.getDataModel().isCloudDirectoryEnabled();
                // The phone section is added when it has contacts or when find-more is off, and in
                // the second case bindHeader gives it the PYK toggle instead of a count. With the
                // cloud directory on it goes first, otherwise last.
                if (hasLocalContacts || !isFindMoreEnabled) {
                    if (isCloudDirectoryEnabled) {
                        sections.add(0, phoneSection);
                    } else {
                        sections.add(phoneSection);
                    }
                }
                // The find-more placeholder goes at the end of the last section and the cloud
                // search placeholder at the end of the first. They never appear together, since
                // one needs the cloud directory off and the other needs it on. Example: categories
                // 1 and 2, no category with default id 0, unmapped users, local contacts and cloud
                // directory on give [phone, 0, 1, 2], with the search placeholder appended to
                // phone.
                if (!sections.isEmpty() && isFindMoreEnabled && !isCloudDirectoryEnabled) {
                    Section<ContactRecord, Long> lastSection = sections.get(sections.size() - 1);
                    UserProfile userProfile = new UserProfile();
                    userProfile.uri = "contacts_fragment_find_more_fake_user_uri";
                    lastSection.items.add(new ContactRecord(userProfile));
                }
                if (!sections.isEmpty() && isCloudDirectoryEnabled) {
                    Section<ContactRecord, Long> firstSection = sections.get(0);
                    UserProfile userProfile = new UserProfile();
                    userProfile.uri = "contacts_fragment_search_cloud_directory_user_uri";
                    firstSection.items.add(new ContactRecord(userProfile));
                }
            }
            return sections;
        }
    };

    /**
     * The layout states stored in listState. UNSET only means that no evaluation has run yet.
     */
    static final class ListSection {
        public static final int INITIALIZING = 1;
        public static final int EMPTY = 2;
        public static final int NORMAL = 3;
        public static final int UNSET = 4;

        protected ListSection() {
        }
    }

    /**
     * Set on the toolbar SearchView in onCreateOptionsMenu. Each text change refilters the list
     * and updates which views are visible.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public final boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public final boolean onQueryTextChange(String newText) {
            // i holds the grid's visibility: 8 is View.GONE and 0 is View.VISIBLE.
            int i = 8;
            ContactsFragment.this.searchAdapter.setFilterText(newText);
            ContactsFragment.this.searchQuery = newText;
            StickyGridHeadersGridView gridView;
            // A true isLoaded() means data is still pending, so the no-match layout stays hidden
            // and the grid is shown. Otherwise zero sections after filtering shows the no-match
            // layout and hides the floating button and the grid. With no grid, as after onDestroy,
            // only the layouts change.
            if (ContactsFragment.this.contactsLoader.isLoaded()) {
                ContactsFragment.this.noContactsFoundLayout.setVisibility(View.GONE);
                ContactsFragment.this.floatingButton.setVisibility(View.VISIBLE);
                if (ContactsFragment.this.contactsList == null) {
                    return true;
                }
                gridView = ContactsFragment.this.contactsList;
                i = 0;
            } else {
                int size = ContactsFragment.this.contactsLoader.size();
                ContactsFragment.this.noContactsFoundLayout.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
                ContactsFragment.this.floatingButton.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                if (ContactsFragment.this.contactsList == null) {
                    return true;
                }
                gridView = ContactsFragment.this.contactsList;
                if (size != 0) {
                    i = 0;
                }
            }
            gridView.setVisibility(i);
            return true;
        }
    }

    /**
     * Binds contactsLoader sections into the sticky-header grid. Headers get a label and a member
     * count, and items go to bindContactRecord or bindLocalContact, which subclasses supply.
     */
    abstract class SectionAdapter extends StickyHeaderGridAdapter {
        public SectionAdapter(Context context, Value<List<Section<ContactRecord, Long>>> values, TaskExecutor taskExecutor) {
            super(context, values, taskExecutor);
        }

        @Override
        protected final Object getKey(Object item) {
            return ((ContactRecord) item).getId();
        }

        @Override
        protected final void bindHeader(View view, Object item) throws ObservableException {
            Long key = (Long) item;
            ListHeaderView headerView = (ListHeaderView) view;
            ContactCategory category = Alaskaki.getDataModel().getCategory(key.toString());
            headerView.setContextMenuId(key.longValue());
            String label;
            // With find-more off, the phone header shows the PYK toggle while PYK is not enabled
            // and has an empty count. With find-more on it falls through and is counted like any
            // other section.
            if (key.longValue() == -777L) {
                label = ContactsFragment.this.context.getString(R.string.outer_circle_category_phone_contacts);
                if (!Alaskaki.getSetupConfig().isIcebergUploadAllowed()) {
                    headerView.setAllowPykVisible(!Alaskaki.isPykEnabled());
                    headerView.setLeftLabel(label);
                    headerView.setRightLabel("");
                    return;
                }
            } else {
                label = key.longValue() == -778L ? ContactsFragment.this.context.getString(R.string.title_chat_bots)
                        : ConversationText.categoryLabel(category);
            }
            headerView.setAllowPykVisible(false);
            headerView.setLeftLabel(label);
            // Example: a last section of 5 items whose final entry is the find-more placeholder
            // shows 4. The right label is left as it was when sectionSizes is empty.
            int count = getHeaderCount(key);
            int length = sectionSizes.length;
            if (length > 0) {
                length--;
                Section section = (Section) sections.get(length);
                // The fake entry at the end of the last section is not counted.
                headerView.setRightLabel(section != null && section.header == key && section.items != null && section.items.size() > 0
                        && ContactsFragment.isFakeUserUri(((ContactRecord) section.items.get(section.items.size() - 1)).user.uri) ? Math.max(0, count - 1) : count);
            }
        }

        @Override
        protected final void bindItem(View view, Object item) throws ObservableException {
            ContactRecord contactRecord = (ContactRecord) item;
            if (contactRecord.type != ContactType.USER && contactRecord.type != ContactType.CHATBOT) {
                bindLocalContact(view, contactRecord.localContact);
            } else {
                bindContactRecord(view, contactRecord);
            }
        }

        @Override
        protected final View createHeaderView() {
            return new ListHeaderView(ContactsFragment.this.context);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // During selection, null positions and the two placeholder entries cannot be checked,
            // so they never reach handleItemClick or populateMenu.
            if (ContactsFragment.this.selectionHelper != null && ContactsFragment.this.selectionHelper.isActionModeActive()) {
                ContactRecord item = (ContactRecord) getItem(position);
                if (item == null || item.type == ContactType.USER && (TextUtils.equals(item.user.uri, "contacts_fragment_find_more_fake_user_uri")
                        || TextUtils.equals(item.user.uri, "contacts_fragment_search_cloud_directory_user_uri"))) {
                    return false;
                }
            }
            return super.isEnabled(position);
        }

        protected abstract void bindContactRecord(View view, ContactRecord contactRecord);

        protected abstract void bindLocalContact(View view, LocalContact localContact);
    }

    /**
     * True for the two placeholder URIs that compute() appends. refreshCallback and bindHeader use
     * it to leave them out of counts.
     */
    private static boolean isFakeUserUri(String userUri) {
        return TextUtils.equals(userUri, "contacts_fragment_find_more_fake_user_uri") || TextUtils.equals(userUri, "contacts_fragment_search_cloud_directory_user_uri");
    }

    // Personal message, or the formatted status when there is none.
    String getStatusText(UserProfile userProfile) {
        return TextUtils.isEmpty(userProfile.personalMessage) ? ConversationText.formatStatusText(getActivity(), "", userProfile.currentStatus) : userProfile.personalMessage;
    }

    @Override
    public final String toTitle(Object checkedItem) {
        ContactRecord contactRecord = (ContactRecord) checkedItem;
        return contactRecord.type == ContactType.USER
                && TextUtils.equals(contactRecord.user.uri, "contacts_fragment_find_more_fake_user_uri") ? "" : contactRecord.type.toString();
    }

    @Override
    public final void onItemClicked(Object itemSelected) {
        ContactRecord contactRecord = (ContactRecord) itemSelected;
        Logger.info("Start Chat onItemClicked", ContactsFragment.class);
        if (contactRecord == null) {
            Logger.info("ContactsFragment onItemClicked - contactWrapper is null");
        } else if (contactRecord.type == ContactType.USER) {
            UserProfile userProfile = contactRecord.user;
            if (TextUtils.equals(userProfile.uri, "contacts_fragment_find_more_fake_user_uri")) {
                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTab(R.id.slide_menu_item_main_invites);
                }
            } else if (TextUtils.equals(userProfile.uri, "contacts_fragment_search_cloud_directory_user_uri")) {
                openSearch();
            } else {
                ChatLauncher.openChat(getActivity(), userProfile.uri);
            }
        } else if (contactRecord.type == ContactType.LOCAL_CONTACT) {
            LocalContact localContact = contactRecord.localContact;
            if (localContact.isLookupResolved()) {
                ChatLauncher.openChatWithName(getActivity(), localContact.lookups.get(0), localContact.regId);
            }
        } else if (contactRecord.type == ContactType.CHATBOT) {
            ChannelUtil.startContactChat(contactRecord.user, getActivity());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Injection has to come before the tracker is built, because the tracker takes the
        // injected trackerSource. The host has to be a BaliWatchedActivity.
        super.onCreate(bundle);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        this.contactsTracker = new ScreenViewTracker(this.trackerSource, ScreenName.CONTACTS, null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        // The views found here are later read by refreshCallback and the search handlers.
        View fragmentView = layoutInflater.inflate(R.layout.fragment_contacts, viewGroup, false);
        this.context = layoutInflater.getContext();
        Logger.debug("onCreateView", ContactsFragment.class);
        this.emptyLayout = fragmentView.findViewById(R.id.contacts_empty_layout);
        this.nonEmptyLayout = fragmentView.findViewById(R.id.contacts_nonempty_layout);
        this.noContactsFoundLayout = fragmentView.findViewById(R.id.nocontactsfound_layout);
        ViewGroup rootView = (ViewGroup) fragmentView.findViewById(R.id.contacts_fragment_root);
        rootView.setOnTouchListener(this.touchListener);
        this.contactsList = (StickyGridHeadersGridView) fragmentView.findViewById(R.id.contacts_list);
        // Helper view that hosts context menus for section headers. Adding it at index 0 puts it
        // first in drawing order, behind the other children.
        final ContextMenuView contextMenuView = new ContextMenuView(this.context);
        rootView.addView(contextMenuView, 0);
        this.contactsList.setOnHeaderLongClickListener(new StickyGridHeadersGridView.OnHeaderLongClickListener() {
            @Override
            public final boolean onHeaderLongClick(View view) {
                if (view instanceof ListHeaderView) {
                    contextMenuView.setContextMenuInfo(((ListHeaderView) view).getContextMenuInfo());
                }
                // The helper is registered only around this one showContextMenu call, so
                // onCreateContextMenu receives the header info copied in just above.
                ContactsFragment.this.registerForContextMenu(contextMenuView);
                contextMenuView.showContextMenu();
                ContactsFragment.this.unregisterForContextMenu(contextMenuView);
                return true;
            }
        });
        this.contactsList.setOnTouchListener(this.touchListener);
        // Handles multi-selection on the grid with its action mode in the main toolbar, and calls
        // back into this fragment to build menus and run actions.
        this.selectionHelper = new ContextualMenuHandler<>(getActivity(), this, this.contactsList, R.id.main_toolbar);
        // The empty-state button, the no-results button and the floating button all open the
        // invite menu. The host has to be MainActivity.
        View.OnClickListener inviteClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("inviteButton Clicked", ContactsFragment.class);
                ((MainActivity) ContactsFragment.this.getActivity()).showInviteMenu();
            }
        };
        ((Button) fragmentView.findViewById(R.id.add_first_contact_button)).setOnClickListener(inviteClickListener);
        ((Button) fragmentView.findViewById(R.id.no_contacts_found_button)).setOnClickListener(inviteClickListener);
        this.floatingButton = (FloatingActionButton) fragmentView.findViewById(R.id.floating_action_button);
        this.floatingButton.setOnClickListener(inviteClickListener);
        View.OnClickListener findCoworkerClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("find Coworker Clicked", ContactsFragment.class);
                ContactsFragment.this.openSearch();
            }
        };
        this.noContactsLabel = (TextView) fragmentView.findViewById(R.id.no_contacts_label);
        this.addCoworkersButton = (Button) fragmentView.findViewById(R.id.add_coworkers_button);
        this.addCoworkersButton.setOnClickListener(findCoworkerClickListener);
        // Restores the first visible position saved by an earlier instance's onDestroy.
        this.contactsList.setSelection(savedScrollPosition);
        return fragmentView;
    }

    @Override
    public final void enableMonitors() {
        resetToolbar(getResources().getString(R.string.new_nav_contacts));
        Alaskaki.getEventTracker().startFragmentTimer(EventProperty.TimeInContactsTab);
        this.refreshCallback.start();
        if (this.contactAdapter == null) {
            if (this.contactAdapter != null) {
                this.contactAdapter.pause();
                this.contactAdapter = null;
            }
            if (this.contactAdapter == null) {
                this.contactAdapter = new ContactsAdapter(this, this.context, this.contactsLoader, HandlerExecutor.createMainThreadExecutor());
            }
            this.contactAdapter.setNumColumns(3);
            this.contactsList.setNumColumns(1);
            this.contactsList.setHorizontalSpacing(0);
            this.contactsList.setVerticalSpacing(0);
            this.contactsList.setAdapter(this.contactAdapter);
        }
        if (this.contactAdapter != null) {
            this.contactAdapter.resume();
        } else {
            Throwable th = new Throwable("ContactsFragment cannot enable contact adapter monitor because it is null.  See issue #143414951");
            Logger.error(th);
            Crashlytics.logException(th);
        }
        // The tip is scheduled only when the preference says it has not been shown and no tip is
        // showing. The runnable checks again after 300 ms, because by then the fragment may have
        // lost its window or another tip may have appeared.
        if (isAdded() && !isDetached() && !Alaskaki.getDefaultPreferences().getBoolean("has_shown_outer_circle_contacts_tab_tip", false) && this.outerCircleTip == null) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (ContactsFragment.this.outerCircleTip == null && !Alaskaki.getDefaultPreferences().getBoolean("has_shown_outer_circle_contacts_tab_tip", false) && ContactsFragment.this.getActivity() != null && ContactsFragment.this.getActivity().getWindow() != null && ContactsFragment.this.getActivity().getWindow().getDecorView() != null) {
                        ContactsFragment.this.outerCircleTip = UiHelpers.showOuterCircleContactsTip(ContactsFragment.this.getActivity(), ContactsFragment.this.getActivity().getWindow().getDecorView());
                    }
                }
            }, 300L);
        }
        // Prefetch is switched off every time the monitors start.
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
        // Screen tracking starts only when the tab is visible, while disableMonitors stops it in
        // every case.
        if (isVisibleToUser()) {
            this.contactsTracker.start();
        }
    }

    @Override
    public final void disableMonitors() {
        if (this.selectionHelper != null) {
            this.selectionHelper.finishActionMode();
        }
        if (this.contactAdapter != null) {
            this.contactAdapter.pause();
        }
        if (this.outerCircleTip != null) {
            this.outerCircleTip.dismiss();
            this.outerCircleTip = null;
        }
        this.refreshCallback.stop();
        this.selectionHelper.finishActionMode();
        Alaskaki.getEventTracker().stopFragmentTimer(EventProperty.TimeInContactsTab);
        UiUtils.dismissTransientMessages();
        this.contactsTracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume", ContactsFragment.class);
        if (isVisibleToUser()) {
            enableMonitors();
        }
        if (RemoteConfig.getInstance().getBoolean("enable_missing_contacts_report")) {
            // After 30 s, if the list is still INITIALIZING, this reports the category flags that
            // are set. When the contact list or a user is still pending, it also reports the
            // pending user count and the contact list size, which is 0 for a null or empty list.
            this.missingContactsCheck = new Runnable() {
                @Override
                public final void run() {
                    if (ContactsFragment.this.listState == ListSection.INITIALIZING) {
                        List<Contact> items;
                        int size;
                        if (ContactsFragment.this.categoryListMissing || ContactsFragment.this.defaultCategoryMissing || ContactsFragment.this.categoryListMissingValue) {
                            Crashlytics.logException(new Throwable("ContactsFragment missing contacts-> categoryList list is unavailable after 30s: mCategoryListMissing:" + ContactsFragment.this.categoryListMissing + ", mDefaultCategoryMissing:" + ContactsFragment.this.defaultCategoryMissing + ", mCategoryListMissingValue:" + ContactsFragment.this.categoryListMissingValue));
                        }
                        boolean isLoaded = Alaskaki.getDataModel().observeContact().isLoaded();
                        boolean checkMissingContacts = Alaskaki.getDataModel().checkMissingContacts();
                        if (isLoaded || checkMissingContacts) {
                            items = (List) Alaskaki.getDataModel().observeContact().getItems();
                            StringBuilder stringBuilder = new StringBuilder("ContactsFragment missing contacts->getContactList is in pending state after 30s, contactListPending:");
                            stringBuilder.append(isLoaded);
                            stringBuilder.append(", contactUserPending:");
                            stringBuilder.append(checkMissingContacts);
                            stringBuilder.append(", missing contacts count:");
                            stringBuilder.append(Alaskaki.getDataModel().countPendingUsers());
                            stringBuilder.append(", total contact list size:");
                            if (items == null || items.isEmpty()) {
                                size = 0;
                            } else {
                                size = items.size();
                            }
                            stringBuilder.append(size);
                            Crashlytics.logException(new Throwable(stringBuilder.toString()));
                        }
                    }
                }
            };
            this.mainHandler.postDelayed(this.missingContactsCheck, 30000L);
        }
        // With contacts permission, contact sync is initialised. Without it, the upload preference
        // is stored as false.
        if (PermissionUtils.hasPermission(getActivity(), "android.permission.READ_CONTACTS")) {
            ContactsSyncHelper.initialize();
        } else {
            SharedPreferences.Editor edit = Alaskaki.getDefaultPreferences().edit();
            edit.putBoolean("icerberg_upload_allowed", false);
            edit.apply();
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause", ContactsFragment.class);
        // Cancelling here keeps the 30-second report from running after the fragment leaves the
        // foreground.
        disableMonitors();
        cancelMissingContactsCheck();
        super.onPause();
    }

    /**
     * Removes the posted report and drops the reference. onResume creates a new runnable each time
     * it runs.
     */
    private void cancelMissingContactsCheck() {
        this.mainHandler.removeCallbacks(this.missingContactsCheck);
        this.missingContactsCheck = null;
    }

    @Override
    public final void refreshContent() {
        if (this.contactsList != null) {
            this.contactsList.smoothScrollToPositionFromTop(0, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        if (isAdded()) {
            menuInflater.inflate(R.menu.menu_contacts_fragment, menu);
            MenuItem findItem = menu.findItem(R.id.menu_contact_search);
            if (findItem != null) {
                SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(findItem);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                if (getActivity() != null) {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    searchView.setMaxWidth(displayMetrics.widthPixels);
                }
                searchView.setQueryHint(getString(R.string.search));
                searchView.setOnQueryTextListener(new SearchQueryListener());
                // Hides the shop item while search is expanded and restores it on collapse.
                // Returning true lets the expand or collapse go ahead.
                android.support.v4.view.MenuItemCompat.setOnActionExpandListener(findItem, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
                        MenuItem shopItem = menu.findItem(R.id.menu_shop);
                        if (shopItem != null) {
                            shopItem.setVisible(false);
                        }
                        return true;
                    }

                    @Override
                    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        MenuItem shopItem = menu.findItem(R.id.menu_shop);
                        if (shopItem != null) {
                            shopItem.setVisible(true);
                        }
                        return true;
                    }
                });
            }
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem findItem = menu.findItem(R.id.menu_bbm_team_care);
            if (findItem != null) {
                // The team care entry is visible only when the data model reports the policy as
                // preferred. This is checked each time the menu is prepared.
                findItem.setVisible(Alaskaki.getDataModel().isPolicyPreferred());
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_add_category:
                Logger.info("Add Category handleSlideMenuItemClick", ContactsFragment.class);
                // The dismiss listener hides the keyboard, and MoveContactsCallback opens contact
                // selection for the newly added category.
                CategoryHelper.showAddCategoryDialog(getActivity(), new CategoryMenuDismissListener(this), new MoveContactsCallback(this));
                break;
            case R.id.menu_bbm_group_chat:
                ((MainActivity) getActivity()).openActivity(StartGroupChatActivity.class);
                break;
            case R.id.menu_bbm_team_care:
                Intent intent = new Intent(getActivity(), TeamChatSetupActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.menu_broadcast_message:
                ((MainActivity) getActivity()).openActivity(BroadcastActivity.class);
                break;
            case R.id.menu_start_chat:
                ChatLauncher.startChat((MainActivity) getActivity());
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public final void onQueryChanged(String query) {
        this.searchAdapter.setFilterText(query);
        this.searchQuery = query;
        if (this.contactsLoader.isLoaded() || this.contactsLoader.size() != 0) {
            this.noContactsFoundLayout.setVisibility(View.GONE);
            this.contactsList.setVisibility(View.VISIBLE);
            this.floatingButton.setVisibility(View.VISIBLE);
            return;
        }
        this.noContactsFoundLayout.setVisibility(View.VISIBLE);
        this.contactsList.setVisibility(View.GONE);
        this.floatingButton.setVisibility(View.GONE);
    }

    /**
     * Sends the selected users' URIs and resolved local-contact lookups to group selection,
     * limited to groups that allow invites, with request code 6. Nothing happens when
     * getActivity() returns null.
     */
    private void inviteToGroup(ArrayList<ContactRecord> contacts) {
        ArrayList<String> userUris = getUserUris(contacts);
        ArrayList<String> localContactPins = getLocalContactPins(contacts);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            Intent intent = new Intent(mainActivity, SelectGroupActivity.class);
            intent.putStringArrayListExtra("com.norvanor.selecteduris", userUris);
            intent.putStringArrayListExtra("com.norvanor.selectedpins", localContactPins);
            intent.putExtra("com.norvanor.source", SelectGroupActivity.SourceType.Contact);
            intent.putExtra("com.norvanor.filterInviteAllowedGroups", true);
            mainActivity.startActivityForResult(intent, 6);
        }
    }

    /**
     * Only users can be moved, so a selection with no users opens nothing.
     */
    private void moveToCategory(ArrayList<ContactRecord> contacts) {
        ArrayList<String> userUris = getUserUris(contacts);
        if (userUris.size() > 0) {
            Intent intent = new Intent(getActivity(), SelectCategoryActivity.class);
            intent.putStringArrayListExtra("user_uri_list", userUris);
            startActivity(intent);
        }
    }

    /**
     * Collects the first lookup of each local contact whose lookup is resolved. A null list, or
     * one without such contacts, gives an empty result.
     */
    private static ArrayList<String> getLocalContactPins(ArrayList<ContactRecord> contacts) {
        ArrayList<String> localContactPins = new ArrayList<>();
        if (contacts != null) {
            for (ContactRecord contactRecord : contacts) {
                if (contactRecord.type == ContactType.LOCAL_CONTACT) {
                    LocalContact localContact = contactRecord.localContact;
                    if (localContact.isLookupResolved()) {
                        localContactPins.add(localContact.lookups.get(0));
                    }
                }
            }
        }
        return localContactPins;
    }

    /**
     * Keeps the non-empty URIs of USER records only, dropping chat bots and local contacts. A null
     * list gives an empty result.
     */
    private static ArrayList<String> getUserUris(ArrayList<ContactRecord> contacts) {
        ArrayList<String> userUris = new ArrayList<>();
        if (contacts != null) {
            for (ContactRecord contactRecord : contacts) {
                if (contactRecord.type == ContactType.USER) {
                    String userUri = contactRecord.user.uri;
                    if (!TextUtils.isEmpty(userUri)) {
                        userUris.add(userUri);
                    }
                }
            }
        }
        return userUris;
    }

    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList checkedItems) {
        if (checkedItems.isEmpty()) {
            return false;
        }
        // Pins and URIs are computed once, before the switch, for the group chat and broadcast
        // cases.
        ArrayList<String> localContactPins = getLocalContactPins(checkedItems);
        ArrayList<String> userUris = getUserUris(checkedItems);
        ContactRecord contactRecord;
        switch (menuItem.getItemId()) {
            case R.id.actionmode_add_contacts:
                Logger.info("Add Contact Action Item", ContactsFragment.class);
                contactRecord = (ContactRecord) checkedItems.get(0);
                if (contactRecord != null && contactRecord.type == ContactType.LOCAL_CONTACT) {
                    InviteHelper.getInstance(getActivity()).handleInviteOptions(contactRecord.localContact, getActivity());
                }
                break;
            case R.id.actionmode_delete_block:
            case R.id.actionmode_delete_contact: {
                Logger.info("Delete Contact Action Item", ContactsFragment.class);
                List<ContactRecord> contactsToDelete = new ArrayList<>();
                Iterator it = checkedItems.iterator();
                while (it.hasNext()) {
                    contactRecord = (ContactRecord) it.next();
                    // Only real users and local contacts are kept for deletion, so placeholders
                    // and chat bots are dropped. If nothing is left, no dialog opens and the
                    // counters keep their earlier values.
                    if ((contactRecord.type == ContactType.USER && !TextUtils.equals(contactRecord.user.uri, "contacts_fragment_find_more_fake_user_uri") && !TextUtils.equals(contactRecord.user.uri, "contacts_fragment_search_cloud_directory_user_uri")) || contactRecord.type == ContactType.LOCAL_CONTACT) {
                        contactsToDelete.add(contactRecord);
                    }
                }
                if (contactsToDelete.size() > 0) {
                    CheckboxDialog dialog = CheckboxDialog.getPositiveButton();
                    // Arms the deletion snackbar, which refreshCallback shows once compute() has
                    // counted this many removed users.
                    this.pendingDeleteCount = contactsToDelete.size();
                    this.deletedCount = 0;
                    String title;
                    String info;
                    // The dialog text depends on count and type. Several contacts get the multi
                    // title and block text, one user gets its raw name, and one local contact gets
                    // its display name with the delete-and-block strings.
                    if (contactsToDelete.size() > 1) {
                        title = String.format(getString(R.string.contacts_dialog_delete_multi_title), new Object[]{String.valueOf(contactsToDelete.size())});
                        info = getString(R.string.contacts_dialog_delete_multi_block_info);
                    } else {
                        ContactRecord singleContact = contactsToDelete.get(0);
                        if (singleContact.type == ContactType.USER) {
                            String rawName = ConversationText.rawName(singleContact.user);
                            title = String.format(getString(R.string.contacts_dialog_delete_title), new Object[]{rawName});
                            info = String.format(getString(R.string.contacts_dialog_delete_block_info), new Object[]{rawName});
                        } else {
                            String displayName = singleContact.localContact.displayName;
                            title = String.format(getString(R.string.contacts_dialog_delete_and_block_title), new Object[]{displayName});
                            info = String.format(getString(R.string.contacts_dialog_delete_and_block_info), new Object[]{displayName});
                        }
                    }
                    dialog.title = title;
                    // The block checkbox label appears for several contacts or for a single user.
                    // A single local contact gets no label.
                    if (contactsToDelete.size() > 1) {
                        dialog.setFirstTextRes(R.string.contacts_dialog_delete_block_label);
                    } else if (contactsToDelete.get(0).type == ContactType.USER) {
                        dialog.setFirstTextRes(R.string.contacts_dialog_delete_block_label);
                    } else {
                        dialog.setFirstText((String) null);
                    }
                    dialog.setFirstInfo(info);
                    dialog.setNegativeText(R.string.cancel_narrowbutton);
                    dialog.setPositiveText(R.string.delete);
                    // The positive listener performs the removal, and dismissListener ends the
                    // action mode when the dialog closes.
                    dialog.positiveListener = new DeleteContactClickListener(this, contactsToDelete, dialog);
                    dialog.dismissListener = this.dismissListener;
                    dialog.showDialog(getActivity());
                }
                break;
            }
            case R.id.actionmode_invite_to_group:
                Logger.info("Invite Contact To Group Action Item", ContactsFragment.class);
                inviteToGroup(checkedItems);
                break;
            case R.id.actionmode_move_contact:
                Logger.info("Move Contact Action Item", ContactsFragment.class);
                moveToCategory(checkedItems);
                break;
            case R.id.actionmode_remove_chatbot:
                Logger.info("Remove ChatBot Action Item", ContactsFragment.class);
                contactRecord = (ContactRecord) checkedItems.get(0);
                if (contactRecord != null && contactRecord.type == ContactType.CHATBOT) {
                    ChannelUtil.leaveChannel(contactRecord.user.channelUri, getActivity());
                }
                break;
            case R.id.actionmode_send_broadcast_message: {
                Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                // The selected user URIs are passed to the broadcast screen under the excludeduris
                // extra.
                intent.putStringArrayListExtra("com.norvanor.excludeduris", userUris);
                startActivity(intent);
                break;
            }
            case R.id.actionmode_start_group_chat: {
                // Builds a new conversation URI from a random id. The conference request invites
                // the selected local-contact lookups and users, the tracker records the user count
                // plus one as participants, and the conversation screen opens on that URI.
                String conversationUri = "bbmpim://conversation/" + ConversationText.randomConversationId();
                ApiClient.Requests.StartConference startConferenceRequest = BbmdsModel.DefaultModel.startConference(conversationUri,
                        PartnerAppRequest.buildRequests(localContactPins, userUris));
                Alaskaki.getDataModel().sendRequest(startConferenceRequest);
                Alaskaki.getEventTracker().putMultiChatParticipants(conversationUri, userUris.size() + 1);
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                intent.putExtra("conversation_uri", conversationUri);
                startActivity(intent);
                break;
            }
            case R.id.actionmode_view_channel:
                Logger.info("View Channel Action Item", ContactsFragment.class);
                contactRecord = (ContactRecord) checkedItems.get(0);
                if (contactRecord != null && contactRecord.type == ContactType.CHATBOT) {
                    String pin = contactRecord.user.channelUri;
                    ChannelUtil.openPreview(getActivity(), pin,
                            com.google.common.base.Optional.of(ApiClient.Requests.ChannelSubscribe.Reason.Unknown));
                }
                break;
            case R.id.actionmode_view_profile:
                Logger.info("View Profile Action Item", ContactsFragment.class);
                contactRecord = (ContactRecord) checkedItems.get(0);
                if (contactRecord != null && contactRecord.type == ContactType.USER) {
                    UserProfile userProfile = contactRecord.user;
                    Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
                    intent.putExtra("user_uri", userProfile.uri);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void openSearch() {
        // Starts the host's cloud search with the current filter text, or with an empty query if
        // nothing was typed. The host has to be MainActivity.
        String query;
        MainActivity mainActivity = (MainActivity) getActivity();
        if (this.searchQuery == null) {
            query = "";
        } else {
            query = this.searchQuery;
        }
        mainActivity.startCloudSearch(query);
    }

    @Override
    public final void populateMenu(ActionMode actionMode, Menu menu, ArrayList checkedItems) {
        if (checkedItems.size() > 0) {
            if (getActivity().getWindow().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                getActivity().getWindow().getCurrentFocus().clearFocus();
            }
            menu.clear();
            int checkedItemCount = this.contactsList.getCheckedItemCount();
            int absolutePosition = this.selectionHelper.checkedPosition;
            ContactRecord contactRecord = (ContactRecord) this.contactsList.getItemAtPosition(absolutePosition);
            if (contactRecord.type == ContactType.LOCAL_CONTACT) {
                actionMode.getMenuInflater().inflate(R.menu.actionmode_contact_fragment_oc, menu);
                this.selectionHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else if (contactRecord.type == ContactType.CHATBOT) {
                actionMode.getMenuInflater().inflate(R.menu.actionmode_contact_fragment_chatbot, menu);
                this.selectionHelper.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else {
                actionMode.getMenuInflater().inflate(R.menu.actionmode_contact_fragment, menu);
                this.selectionHelper.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                // Example: with 3 users checked, profile and invite-to-group are hidden and the
                // title is "3". With one user checked, group chat and broadcast are hidden and the
                // title is that user's name.
                if (checkedItemCount > 1) {
                    menu.findItem(R.id.actionmode_view_profile).setVisible(false);
                    menu.findItem(R.id.actionmode_invite_to_group).setVisible(false);
                }
                if (checkedItemCount <= 1) {
                    menu.findItem(R.id.actionmode_start_group_chat).setVisible(false);
                    menu.findItem(R.id.actionmode_send_broadcast_message).setVisible(false);
                }
            }
            if (checkedItemCount > 1) {
                this.selectionHelper.setTitle(Integer.toString(checkedItems.size()));
                return;
            }
            String name;
            // If the item at checkedPosition has just been unchecked, the title falls back to the
            // first record still checked.
            if (this.contactsList.isItemChecked(absolutePosition)) {
                name = ((ContactRecord) this.contactsList.getItemAtPosition(absolutePosition)).getName();
            } else {
                name = ((ContactRecord) checkedItems.get(0)).getName();
            }
            this.selectionHelper.setTitle(name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.contactAdapter != null) {
            this.contactAdapter.pause();
            this.contactAdapter.release();
            this.contactAdapter = null;
        }
        if (this.contactsList != null) {
            savedScrollPosition = this.contactsList.getFirstVisiblePosition();
            this.contactsList.setOnTouchListener(null);
            this.contactsList.releaseAdapter();
            this.contactsList = null;
        }
        this.selectionHelper.release();
        this.selectionHelper = null;
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (contextMenuInfo instanceof ListHeaderView.ListHeaderContextMenuInfo) {
            long menuId = ((ListHeaderView.ListHeaderContextMenuInfo) contextMenuInfo).menuId;
            Logger.info("on popup category context menu", ContactsFragment.class);
            if (menuId == -777L || menuId == -778L) {
                return;
            }
            ContactCategory category = Alaskaki.getDataModel().getCategory(Long.toString(menuId));
            if (category.exists == TriState.YES) {
                contextMenu.setHeaderTitle(R.string.title_activity_category);
                contextMenu.add(Menu.NONE, R.id.slide_menu_item_contacts_rename_category, Menu.NONE, R.string.contact_rename_category);
                contextMenu.add(Menu.NONE, R.id.slide_menu_item_contacts_move_contacts, Menu.NONE, R.string.contacts_move_contacts);
                if (category.canDelete) {
                    contextMenu.add(Menu.NONE, R.id.slide_menu_item_contacts_delete_category, Menu.NONE, R.string.contact_delete_category);
                }
            }
        }
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        ContextMenu.ContextMenuInfo menuInfo = menuItem.getMenuInfo();
        if (!(menuInfo instanceof ListHeaderView.ListHeaderContextMenuInfo)) {
            return false;
        }
        ContactCategory category = Alaskaki.getDataModel().getCategory(Long.toString(((ListHeaderView.ListHeaderContextMenuInfo) menuInfo).menuId));
        switch (menuItem.getItemId()) {
            case R.id.slide_menu_item_contacts_delete_category:
                Logger.info("delete category", ContactsFragment.class);
                // Deleting a category also ends any active selection.
                CategoryHelper.deleteCategory(category);
                this.selectionHelper.finishActionMode();
                break;
            case R.id.slide_menu_item_contacts_move_contacts:
                Logger.info("move contacts", ContactsFragment.class);
                Activity activity = getActivity();
                // Opens contact selection for this category with its current members excluded,
                // phone contacts hidden and request code 5, the same code MoveContactsCallback
                // uses.
                if (category != null) {
                    List<CategoryContact> items = (List) Alaskaki.getDataModel().observeCategoryContents(String.valueOf(category.id)).getItems();
                    ArrayList<String> categoryMemberUris = new ArrayList<>();
                    for (CategoryContact categoryContact : items) {
                        String userUri = categoryContact.userUri;
                        if (!TextUtils.isEmpty(userUri)) {
                            categoryMemberUris.add(userUri);
                        }
                    }
                    Intent intent = new Intent(activity, SelectContactActivity.class);
                    if (categoryMemberUris.size() > 0) {
                        intent.putStringArrayListExtra("com.norvanor.excludedcontacts", categoryMemberUris);
                    }
                    intent.putExtra("com.norvanor.selectedcategoryid", category.id);
                    intent.putExtra("com.norvanor.additionalmessage", activity.getResources().getString(R.string.select_contacts_to_move, new Object[]{ConversationText.categoryLabel(category)}));
                    intent.putExtra("com.norvanor.showphonecontacts", false);
                    activity.startActivityForResult(intent, 5);
                }
                break;
            case R.id.slide_menu_item_contacts_rename_category:
                Logger.info("rename category", ContactsFragment.class);
                // The rename dialog hides the keyboard when it closes, as
                // CategoryMenuDismissListener does for adding.
                CategoryHelper.showRenameCategoryDialog(getActivity(), category, new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        UiUtils.hideSoftKeyboard(ContactsFragment.this.getActivity());
                    }
                });
                break;
            default:
                break;
        }
        return true;
    }
}
