/*
 * Shows the items of one group list as a sectioned, sortable and filterable ListView, and turns
 * taps, context-menu picks and typed text into requests sent through the shared GroupStore.
 * onCreate reads listUri and listName from the Intent, builds two spinner headers, and installs a
 * ListItemAdapter whose SortedList and FilteredList read the sortMode and filterMode fields.
 * Picking a spinner position stores the new mode and swaps in a fresh adapter. While the screen is
 * resumed, visibilityHandler keeps the filter spinner's per-filter counts in step with the store.
 * onCreateContextMenu records the pressed item's id, and onContextItemSelected acts on it.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.SortedList;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService.Requests.GroupClearSplatList;
import com.norvanor.group.GroupService.Requests.GroupListItemCreateNew;
import com.norvanor.group.GroupService.Requests.GroupListItemEdit.EditListItemStatus;
import com.norvanor.group.GroupService.Requests.GroupListItemRestore;
import com.norvanor.group.GroupStore;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.HeaderSpinnerAdapter;
import com.norvanor.ui.HeaderSpinnerAdapter.OnPositionSelectedListener;
import com.norvanor.ui.HeaderSpinnerAdapter.SpinnerSelectionListener;
import com.norvanor.ui.InlineImageEditText;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.SectionedListAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaliGroupActivity, which supplies groupUri, getActivityComponent and
 * setupToolbarWithTitle used below.
 */
public class GroupListItemsActivity extends BaliGroupActivity {

    protected GroupStore listStore;
    /**
     * Identifies the list for every query and request here; onCreate finishes the activity early
     * when the Intent has none.
     */
    String listUri;
    ListItemAdapter listAdapter;
    ListView itemListView;
    /**
     * Sort position from the sort spinner, 0 to 3: 0 by due date, 1 by priority, 2 by category, 3
     * by assignee; it also picks how getSectionKey and bindHeaderView group and label items.
     */
    int sortMode = 0;
    /**
     * Section labels for category sort. getSectionKey appends to this list on each call and takes
     * the first matching index, so one category always maps to the index where it was first seen.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Same role as categories, but for assignee sort (sortMode 3).
     */
    ArrayList<String> assignees = new ArrayList<>();

    SafeValidator injector;

    private Context activityContext;
    private InlineImageEditText addItemEditText;
    private Spinner sortSpinner;
    private Spinner filterSpinner;
    private HeaderSpinnerAdapter sortAdapter;
    private HeaderSpinnerAdapter filterAdapter;
    /**
     * Filter position, 0 incomplete, 1 complete, 2 all, 3 deleted, 4 assigned to me; it matches
     * the label order built in updateFilterLabels. The start value 2 shows every item.
     */
    private int filterMode = 2;
    /**
     * Set in onCreateContextMenu and read in onContextItemSelected, so the chosen action targets
     * the item whose menu was opened.
     */
    private String selectedItemId;
    /**
     * Local user's URI, compared in filter mode 4 against the assigned contact's URI.
     */
    private String currentUserId;
    /**
     * Reruns updateFilterLabels so the per-filter counts follow the store. It runs only between
     * start() in onResume and stop() in onPause.
     */
    private final ObservableMonitor visibilityHandler = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() {
            updateFilterLabels();
        }
    };

    private ToolbarStyler toolbarHelper = null;

    /**
     * Passes GroupConversationActivity.class to the base class.
     */
    public GroupListItemsActivity() {
        super(GroupConversationActivity.class);
    }

    /**
     * Handles the toolbar menu and returns true for every id, including unknown ones, so nothing
     * reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_listsitem_menu_add:
                Logger.logGesture("Group Add Item Clicked", GroupPictureActivity.class);
                openNewItemScreen();
                break;

            case R.id.group_listsitem_menu_view_Comments:
                Logger.logGesture("Group View Comments Clicked", GroupPictureActivity.class);
                Intent intent = new Intent(GroupListItemsActivity.this, GroupListsCommentActivity.class);
                intent.putExtra("groupUri", groupUri);
                intent.putExtra("listUri", listUri);
                startActivity(intent);
                // Finishes this screen once the comments screen is started, so going back does not
                // return here.
                finish();
                break;

            case R.id.group_listsitem_menu_delete:
                Logger.logGesture("Group delete Item Clicked", GroupPictureActivity.class);
                // Asks the store to delete the whole list; this screen stays open afterwards.
                listStore.sendRequest(DefaultGroupListener.groupListDelete(listUri));
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.group_listsitem_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any field it fills, such as injector, can be read.
        getActivityComponent().inject(GroupListItemsActivity.this);
        activityContext = this;

        listStore = Alaskaki.getUiModels();
        listUri = getIntent().getStringExtra("listUri");
        currentUserId = Alaskaki.getDataModel().getLocalUri();

        String listName = "";
        // finishIfFalse returns true when it ends the activity; the method then returns before any
        // view is built, so none of the later steps run.
        if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(listUri), "No list URI specified in Intent")) {
            return;
        }
        if (getIntent().hasExtra("listName")) {
            listName = getIntent().getStringExtra("listName");
        }

        // A title is needed too: missing or empty listName ends the activity the same way.
        if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(listName), "Listname must be specified as title")) {
            return;
        }
        setContentView(R.layout.activity_group_list_items);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, listName);

        addItemEditText = (InlineImageEditText) findViewById(R.id.add_item_edit);
        // Enter key or IME Done adds the typed text as a new Normal priority, Pending item; an
        // empty field opens the full new-item screen instead.
        addItemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    Logger.logGesture("OnEditorActionListener for mAddItemEditText clicked", GroupListItemsActivity.class);
                    if (addItemEditText.length() > 0) {
                        final String itemName = addItemEditText.getText().toString();
                        listStore.sendRequest(DefaultGroupListener.groupListItemCreateNew(listUri, itemName, GroupListItemCreateNew.CreateListItemPriority.Normal, GroupListItemCreateNew.CreateListItemStatus.Pending));
                        addItemEditText.setText("");
                        UiUtils.hideSoftKeyboard(GroupListItemsActivity.this);
                    } else {
                        openNewItemScreen();
                    }
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });
        // Attaches a MaxLengthTextWatcher with a limit of 512 to the add field.
        MaxLengthTextWatcher.attach(addItemEditText, 512);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both spinner headers come from the same layout; each gets its own Spinner via
        // findViewById on its own root.
        View sortSpinnerHeader = inflater.inflate(R.layout.list_item_group_list_item_spinner, null, false);
        View filterSpinnerHeader =  inflater.inflate(R.layout.list_item_group_list_item_spinner, null, false);
        sortSpinner = (Spinner) sortSpinnerHeader.findViewById(R.id.spinner);
        filterSpinner = (Spinner) filterSpinnerHeader.findViewById(R.id.spinner);
        sortAdapter = new HeaderSpinnerAdapter(this, getResources().getString(R.string.sort_by));
        filterAdapter = new HeaderSpinnerAdapter(this, getResources().getString(R.string.filter_by));
        sortAdapter.addAll(getResources().getStringArray(R.array.group_list_item_sort));
        // Sort starts at position 0, due date order.
        sortAdapter.selectedPosition = 0;
        OnPositionSelectedListener listener = new OnPositionSelectedListener() {
            @Override
            public final void onPositionSelected(int position) {
                sortMode = position;
                listAdapter = new ListItemAdapter();
                itemListView.setAdapter(listAdapter);
            }
        };
        sortSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(sortAdapter, listener));
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(sortAdapter.selectedPosition);
        // Needs filterAdapter and filterSpinner, created just above, to exist; it fills the filter
        // labels with the first counts.
        updateFilterLabels();

        ImageView addNewButton = (ImageView) findViewById(R.id.add_new_list_item_button);
        // The button is optional in the layout; without it only the Enter/Done path and the menu
        // add new items.
        if (addNewButton != null) {
            addNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("addNewButton Clicked", GroupListItemsActivity.class);
                    // Same add-or-open logic as the editor action above: typed text is sent as a
                    // Pending, Normal item, an empty field opens NewListItemActivity.
                    if (addItemEditText.length() > 0) {
                        final String itemName = addItemEditText.getText().toString();
                        listStore.sendRequest(DefaultGroupListener.groupListItemCreateNew(listUri, itemName, GroupListItemCreateNew.CreateListItemPriority.Normal, GroupListItemCreateNew.CreateListItemStatus.Pending));
                        addItemEditText.setText("");
                        UiUtils.hideSoftKeyboard(GroupListItemsActivity.this);
                    } else {
                        openNewItemScreen();
                    }
                }
            });
        }

        itemListView = (ListView) findViewById(R.id.list_items_list);
        if (itemListView != null) {
            // Headers are added in this order, so the filter spinner sits above the sort spinner.
            itemListView.addHeaderView(filterSpinnerHeader);
            itemListView.addHeaderView(sortSpinnerHeader);

        }

        View addListItemButton = findViewById(R.id.add_list_item_button);
        if (addListItemButton != null) {
            addListItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("addListItemButton Clicked", GroupListItemsActivity.class);
                    openNewItemScreen();
                }
            });
        }

        listAdapter = new ListItemAdapter();
        itemListView.setAdapter(listAdapter);
        // getItemAtPosition on the parent resolves the position past the two header rows. Deleted
        // items do not open the edit screen.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupListItemEntity item = (GroupListItemEntity) parent.getItemAtPosition(position);
                if (!item.deleted) {
                    Intent intent = new Intent(GroupListItemsActivity.this, EditListItemActivity.class);
                    intent.putExtra("listUri", listUri);
                    intent.putExtra("groupUri", groupUri);
                    intent.putExtra("itemId", item.itemId);
                    startActivity(intent);
                }
            }
        });
        // Long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(itemListView);

        // Sends GroupClearSplatList for this list once the screen is set up.
        listStore.sendRequest(new GroupClearSplatList(listUri));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While visible, passes the key built from listUri and "groupLists" to dispatchRead;
        // onPause passes null.
        Alaskaki.getNotificationManager().dispatchRead(
GroupUtils.getGroupIgnoreNotificationKey(listUri, "groupLists"));
        // Counts refresh only between this start and the stop in onPause.
        visibilityHandler.start();
    }

    @Override
    public void onPause() {
        Alaskaki.getNotificationManager().dispatchRead(
null);
        visibilityHandler.stop();
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        GroupListItemEntity item = (GroupListItemEntity) itemListView.getItemAtPosition(info.position);
        menu.setHeaderTitle(item.itemName);
        selectedItemId = item.itemId;

        // Live items get a complete/incomplete toggle matching their status plus delete; deleted
        // items get restore and remove-deleted.
        if (!item.deleted) {
            if (item.status == GroupListItemEntity.ItemStatus.Completed) {
                menu.add(ContextMenu.NONE, R.id.context_menu_item_groups_item_incomplete, ContextMenu.NONE, R.string.slide_menu_mark_incomplete);
            } else {
                menu.add(ContextMenu.NONE, R.id.context_menu_item_groups_item_complete, ContextMenu.NONE, R.string.slide_menu_mark_complete);
            }
            menu.add(ContextMenu.NONE, R.id.context_menu_item_groups_item_delete, ContextMenu.NONE, R.string.slide_menu_delete_item);
        } else {
            menu.add(ContextMenu.NONE, R.id.context_menu_item_groups_item_restore, ContextMenu.NONE, R.string.slide_menu_restore_deleted_item);
            menu.add(ContextMenu.NONE, R.id.context_menu_item_groups_item_remove_deleted, ContextMenu.NONE, R.string.slide_menu_remove_deleted_item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_menu_item_groups_item_complete:
                listStore.sendRequest(DefaultGroupListener.groupListItemEdit(listUri, selectedItemId).setStatus(EditListItemStatus.Completed));
                break;
            case R.id.context_menu_item_groups_item_delete:
                // Delete of a live item sends setRemoveDeletedItem(false); the remove-deleted case
                // below sends true for an item already marked deleted.
                listStore.sendRequest(DefaultGroupListener.groupListItemDelete(listUri, selectedItemId).setRemoveDeletedItem(false));
                break;
            case R.id.context_menu_item_groups_item_incomplete:
                listStore.sendRequest(DefaultGroupListener.groupListItemEdit(listUri, selectedItemId).setStatus(EditListItemStatus.Pending));
                break;
            case R.id.context_menu_item_groups_item_remove_deleted:
                listStore.sendRequest(DefaultGroupListener.groupListItemDelete(listUri, selectedItemId).setRemoveDeletedItem(true));
                break;
            case R.id.context_menu_item_groups_item_restore:
                listStore.sendRequest(new GroupListItemRestore(listUri, selectedItemId));
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Priority order first, then name ignoring case. rightPrio - leftPrio puts the higher ordinal
     * first: ordinals 0 and 2 give 2, so item1 sorts after item2. Equal ordinals fall back to
     * compareToIgnoreCase on itemName.
     */
    public static int compareItems(final GroupListItemEntity item1, final GroupListItemEntity item2) {
        int leftPrio = NewListItemActivity.Priority.fromLabel(item1.priority.toString()).ordinal();
        int rightPrio = NewListItemActivity.Priority.fromLabel(item2.priority.toString()).ordinal();
        final int prioCompare;
        if (leftPrio == rightPrio) {
            prioCompare = item1.itemName.compareToIgnoreCase(item2.itemName);
        } else {
            prioCompare = rightPrio - leftPrio;
        }
        return prioCompare;
    }

    /**
     * Counts items from the store for each filter label, rebuilds the filter spinner with them and
     * restores the current filterMode as its selection.
     */
    public final void updateFilterLabels() {
        int incompleteCount = 0;

        int completeCount = 0;

        int deletedCount = 0;

        int totalCount = 0;

        for (GroupListItemEntity item : (List<GroupListItemEntity>) (List) listStore.queryGroupListItems(listUri).get()) {
            // Incomplete means any status but Completed, deleted items included, so
            // incompleteCount plus completeCount always equals totalCount, and deleted items are
            // also counted in one of those two.
            if (item.status != GroupListItemEntity.ItemStatus.Completed) {
                incompleteCount++;
            }

            if (item.status == GroupListItemEntity.ItemStatus.Completed) {
                completeCount++;
            }

            if (item.deleted) {
                deletedCount++;
            }

            totalCount++;
        }

        Resources res = getResources();
        // Label order must match the filterMode values tested in ListItemAdapter.matches.
        String[] filterModes = {
                res.getString(R.string.group_list_item_filter_incomplete, incompleteCount),
                res.getString(R.string.group_list_item_filter_complete, completeCount),
                res.getString(R.string.group_list_item_filter_all, totalCount),
                res.getString(R.string.group_list_item_filter_deleted, deletedCount),
                res.getString(R.string.group_list_item_filter_assignedtome)
        };

        filterAdapter.clear();
        filterAdapter.addAll(filterModes);
        // Keeps the user's filter choice over each refresh instead of resetting it.
        filterAdapter.selectedPosition = filterMode;
        OnPositionSelectedListener listener = new OnPositionSelectedListener() {
            @Override
            public final void onPositionSelected(int position) {
                // Storing filterMode and building a new adapter filters the list again under the
                // new mode.
                filterMode = position;
                listAdapter = new ListItemAdapter();
                itemListView.setAdapter(listAdapter);
            }
        };
        filterSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(filterAdapter, listener));
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setSelection(filterAdapter.selectedPosition);
    }

    /**
     * Opens the full new-item form for this list, passing the list and group URIs.
     */
    private void openNewItemScreen() {
        Intent intent = new Intent(this, NewListItemActivity.class);
        intent.putExtra("listUri", listUri);
        intent.putExtra("groupUri", groupUri);
        startActivity(intent);
    }

    /**
     * Wraps the store query for listUri in a SortedList ordered by sortMode and a FilteredList
     * kept by filterMode, and hands the result to SectionedListAdapter, which calls getSectionKey,
     * the header methods and bindView for each row.
     */
    final class ListItemAdapter extends SectionedListAdapter {
        public ListItemAdapter() {
            super(new FilteredList(new SortedList(listStore.queryGroupListItems(listUri)) {
                @Override
                public final int compareItems(Object first, Object second) throws ObservableException {
                    int result = 0;
                    GroupListItemEntity left = (GroupListItemEntity) first;
                    GroupListItemEntity right = (GroupListItemEntity) second;
                    // Due date mode: earlier dueDate first, e.g. 100 against 200 returns -1; ties
                    // fall back to priority then name.
                    if (sortMode == 0) {
                        if (left.dueDate > right.dueDate) {
                            return 1;
                        } else if (left.dueDate < right.dueDate) {
                            return -1;
                        } else {
                            result = GroupListItemsActivity.compareItems(left, right);
                        }
                    } else if (sortMode == 1) {
                        result = GroupListItemsActivity.compareItems(left, right);
                    } else if (sortMode == 2) {
                        // Category, then assignee name in mode 3, compared ignoring case; equal
                        // values fall back to priority then name.
                        if (left.category.compareToIgnoreCase(right.category) != 0) {
                            result = left.category.compareToIgnoreCase(right.category);
                        } else {
                            result = GroupListItemsActivity.compareItems(left, right);
                        }
                    } else if (sortMode == 3) {
                        if (left.assignedName.compareToIgnoreCase(right.assignedName) != 0) {
                            result = left.assignedName.compareToIgnoreCase(right.assignedName);
                        } else {
                            result = GroupListItemsActivity.compareItems(left, right);
                        }
                    }
                    return result;
                }
            }) {
                @Override
                public final boolean matches(Object item) throws ObservableException {
                    boolean keep = true;
                    GroupListItemEntity subject = (GroupListItemEntity) item;
                    if (filterMode == 0) {
                        // Mode 0 keeps every item whose status is not Completed, deleted ones
                        // included.
                        keep = subject.status == GroupListItemEntity.ItemStatus.Completed ? false : true;
                    } else if (filterMode == 1) {
                        keep = subject.status == GroupListItemEntity.ItemStatus.Completed;
                    } else if (filterMode == 2) {
                    } else if (filterMode == 3) {
                        keep = subject.deleted;
                    } else if (filterMode == 4) {
                        // Mode 4 keeps items whose assigned contact's URI equals currentUserId,
                        // ignoring case.
                        keep = listStore.getGroupContact(subject.assignedToContactUri).uri.equalsIgnoreCase(currentUserId);
                    } else {
                        // Positions past 4 drop every item.
                        keep = false;
                    }
                    return keep;
                }
            });
            // The empty layout appears when the filtered list has no rows.
            itemListView.setEmptyView(findViewById(R.id.list_items_empty_layout));

        }

        @Override
        protected final View createView(int position, View convertView, ViewGroup parent) {
            // Always inflates a new row; bindView then fills it.
            return LayoutInflater.from(activityContext).inflate(R.layout.list_item_group_list_item, parent, false);
        }

        @Override
        public final int getSectionKey(Object data) {
            GroupListItemEntity item = (GroupListItemEntity) data;
            int type = 2;
            if (sortMode == 0) {
                if (item.dueDate > 0) {
                    // dueDate is in seconds, so current milliseconds are divided by 1000. Example:
                    // dueDate 1500 with now 2,000,000 ms (2000 s) gives past due, 0.
                    if (item.dueDate < TimeFormatter.currentTimeMillis() / 1000) {
                        //Past Due
                        type = 0;
                    } else {
                        // Due
                        type = 1;
                    }
                } else {
                    // No Due Date
                    type = 2;
                }

            } else if (sortMode == 1) {
                // High 0, Normal 1, Low 2; any other priority is grouped with Normal.
                if (item.priority == GroupListItemEntity.ItemPriority.High) {
                    type = 0;
                } else if (item.priority == GroupListItemEntity.ItemPriority.Normal) {
                    type = 1;
                } else if (item.priority == GroupListItemEntity.ItemPriority.Low) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else if (sortMode == 2) {
                // An empty category uses the no-category label as its key. Example: categories
                // "Food", "", "Food" give 0, 1, 0, since indexOf finds the first "Food".
                if (item.category.isEmpty()) {
                    categories.add(getResources().getString(R.string.no_category));
                    type = categories.indexOf(getResources().getString(R.string.no_category));
                } else {
                    categories.add(item.category);
                    type = categories.indexOf(item.category);
                }
            } else if (sortMode == 3) {
                // Assignee key: no contact and no name uses the not-assigned label; a name without
                // a contact uses that name; otherwise the contact's display name from the store.
                if (item.assignedToContactUri.isEmpty() && item.assignedName.isEmpty()) {
                    assignees.add(getResources().getString(R.string.not_assigned));
                    type = assignees.indexOf(getResources().getString(R.string.not_assigned));
                } else if (item.assignedToContactUri.isEmpty()) {
                    assignees.add(item.assignedName);
                    type = assignees.indexOf(item.assignedName);
                } else {
                    assignees.add(listStore.getGroupContact(item.assignedToContactUri).displayName);
                    type = assignees.indexOf(listStore.getGroupContact(item.assignedToContactUri).displayName);
                }
            }
            return type;
        }

        @Override
        public final ListHeaderView createHeaderView(ListHeaderView view) {
            if (view == null) {
                view = new ListHeaderView(activityContext);
                view.setRightLabelViewVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public final void bindHeaderView(ListHeaderView listHeaderView, int sectionIndex, List objList) {
            if (sortMode == 0) {
                switch (sectionIndex) {
                    case 0:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_past_due));
                        break;
                    case 1:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_due));
                        break;
                    case 2:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_no_due_date));
                        break;
                    default:
                        break;
                }
            } else if (sortMode == 1) {
                switch (sectionIndex) {
                    case 0:
                        listHeaderView.setLeftLabel(getString(R.string.high_priority));
                        break;
                    case 1:
                        listHeaderView.setLeftLabel(getString(R.string.normal_priority));
                        break;
                    case 2:
                        listHeaderView.setLeftLabel(getString(R.string.low_priority));
                        break;
                    default:
                        break;
                }
            } else if (sortMode == 2) {
                if (categories.size() == 0) {
                    listHeaderView.setLeftLabel(getResources().getString(R.string.no_category));
                } else {
                    listHeaderView.setLeftLabel(categories.get(sectionIndex));
                }

            } else if (sortMode == 3) {
                if (assignees.size() == 0) {
                    listHeaderView.setLeftLabel(getResources().getString(R.string.not_assigned));
                } else {
                    listHeaderView.setLeftLabel(assignees.get(sectionIndex));
                }
            } else {
                // Any other sortMode reuses the due-date labels.
                switch (sectionIndex) {
                    case 0:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_past_due));
                        break;
                    case 1:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_due));
                        break;
                    case 2:
                        listHeaderView.setLeftLabel(getString(R.string.group_list_items_no_due_date));
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        protected final void bindView(View view, Object data) throws ObservableException {
            final GroupListItemEntity item = (GroupListItemEntity) data;

            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.listitem_completed_checkbox);
            View deleteView = view.findViewById(R.id.delete_item);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("delete Clicked", GroupListItemsActivity.class);
                    // Passes item.deleted, so a live item is sent with false and an already
                    // deleted item with true, matching the context menu's delete and
                    // remove-deleted.
                    listStore.sendRequest(DefaultGroupListener.groupListItemDelete(listUri, item.itemId).setRemoveDeletedItem(item.deleted));
                }
            });

            checkbox.setChecked(item.status == GroupListItemEntity.ItemStatus.Completed);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("checkboxView Clicked", GroupListItemsActivity.class);
                    // isChecked already holds the state after the tap, so it picks Completed or
                    // Pending.
                    if (checkbox.isChecked()) {
                        listStore.sendRequest(DefaultGroupListener.groupListItemEdit(listUri, item.itemId).setStatus(EditListItemStatus.Completed));
                    } else {
                        listStore.sendRequest(DefaultGroupListener.groupListItemEdit(listUri, item.itemId).setStatus(EditListItemStatus.Pending));
                    }
                }
            });
            ImageView priorityImageView = (ImageView) view.findViewById(R.id.listitem_priority);
            // High and Low show an icon, with a transparent variant for deleted items; Normal
            // hides it. Other priorities leave the image view as it is.
            if (item.priority == GroupListItemEntity.ItemPriority.High) {
                priorityImageView.setImageResource(item.deleted ? R.drawable.high_priority_transparent : R.drawable.high_priority);
                priorityImageView.setVisibility(View.VISIBLE);
            } else if (item.priority == GroupListItemEntity.ItemPriority.Normal) {
                priorityImageView.setVisibility(View.GONE);
            } else if (item.priority == GroupListItemEntity.ItemPriority.Low) {
                priorityImageView.setImageResource(item.deleted ? R.drawable.low_priority_transparent : R.drawable.low_priority);
                priorityImageView.setVisibility(View.VISIBLE);
            }

            InlineImageTextView nameTextView = (InlineImageTextView) view.findViewById(R.id.listitem_name);
            // Unread items show name, assignee and date in bold.
            nameTextView.setTypeface(null, item.unread ? Typeface.BOLD : Typeface.NORMAL);
            nameTextView.setText(item.itemName);

            InlineImageTextView assignedToTextView = (InlineImageTextView) view.findViewById(R.id.listitem_assigned_to);
            assignedToTextView.setTypeface(null, item.unread ? Typeface.BOLD : Typeface.NORMAL);
            // A contact URI wins over assignedName; with neither, the not-assigned text is shown.
            if (item.assignedToContactUri.isEmpty()) {
                if (item.assignedName.isEmpty()) {
                    assignedToTextView.setText(getString(R.string.group_list_items_not_assigned));
                } else {
                    assignedToTextView.setText(item.assignedName);
                }
            } else {
                assignedToTextView.setText(listStore.getGroupContact(item.assignedToContactUri).displayName);
            }

            TextView dateTextView = (TextView) view.findViewById(R.id.listitem_due_date);
            dateTextView.setTypeface(null, item.unread ? Typeface.BOLD : Typeface.NORMAL);
            long dateTime = item.dueDate;
            // A dueDate of 0 or less hides the date. Seconds are multiplied by 1000 for the
            // formatter, which is given FORMAT_UTC.
            if (dateTime > 0) {
                String date = DateFormatUtils.formatDate(null, dateTime * 1000,
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
                dateTextView.setText(getString(R.string.group_list_items_due_date, date));
                dateTextView.setVisibility(View.VISIBLE);
            } else {
                dateTextView.setVisibility(View.GONE);
            }

            // Deleted items get a disabled checkbox and disabled text colors; live items get the
            // normal colors.
            if (item.deleted) {
                checkbox.setEnabled(false);

                nameTextView.setTextColor(getResources().getColor(R.color.button_disable_text_color));
                assignedToTextView.setTextColor(getResources().getColor(R.color.button_disable_text_color));
                dateTextView.setTextColor(getResources().getColor(R.color.button_disable_text_color));
            } else {
                checkbox.setEnabled(true);

                nameTextView.setTextColor(getResources().getColor(R.color.listItemTitle));
                assignedToTextView.setTextColor(getResources().getColor(R.color.listItemSubtitle));
                dateTextView.setTextColor(getResources().getColor(R.color.listItemDate));
            }
        }
    }
}
