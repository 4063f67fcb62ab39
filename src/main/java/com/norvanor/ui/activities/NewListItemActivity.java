/*
 * Lets a user compose one new item for a group list, given by the "listUri" intent extra, and
 * sends a create request for it to the group store before closing. onCreate binds the views and
 * fills the priority spinner, then refreshSpinners rebuilds the list, category and assignee
 * spinners from the store's queries; a monitor started in onResume and stopped in onPause calls
 * refreshSpinners again. The list, category and assignee spinners keep fixed entries at their
 * first positions that either open an input dialog for a new value or mean "none". Their other
 * entries are plain display names, which are mapped back to URIs only when the item is saved. The
 * toolbar's positive button is enabled only while the title is not blank, and it resolves the
 * chosen list and calls saveItem.
 */
package com.norvanor.ui.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService.Requests.GroupListItemCreateNew.CreateListItemPriority;
import com.norvanor.group.GroupService.Requests.GroupListItemCreateNew.CreateListItemStatus;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.HeaderSpinnerAdapter;
import com.norvanor.ui.HeaderSpinnerAdapter.OnPositionSelectedListener;
import com.norvanor.ui.HeaderSpinnerAdapter.SpinnerSelectionListener;
import com.norvanor.ui.InlineImageEditText;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.InputDialog;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Selections live in each HeaderSpinnerAdapter's selectedPosition, which saveItem and the positive
 * button read directly instead of asking the Spinner views, so every dialog listener below sets
 * the adapter position and then the spinner.
 */
public class NewListItemActivity extends BaliGroupActivity {
    /**
     * Despite its name this holds the name of the chosen list, not an item category:
     * refreshSpinners defaults it to the current list's name and selects it in the list spinner,
     * and the list spinner's listener updates it.
     */
    private String selectedCategory;
    protected GroupStore listManager;
    protected String listUri;
    protected ButtonToolbar buttonToolbar;
    protected InlineImageEditText titleEditText;
    protected Spinner categorySpinner;
    protected Spinner assignToSpinner;
    protected SwitchCompat dueSwitch;
    protected Button dueDateButton;
    /**
     * Due date in whole seconds since the epoch; 0 means no due date, which saveItem forces when
     * the switch is off. Every place that formats it multiplies by 1000 to get back to
     * milliseconds.
     */
    protected long dueDate;
    protected Spinner prioritySpinner;
    protected HeaderSpinnerAdapter listAdapter;
    protected Spinner listSpinner;
    protected HeaderSpinnerAdapter categoryAdapter;
    protected HeaderSpinnerAdapter assignToAdapter;
    protected HeaderSpinnerAdapter priorityAdapter;
    SafeValidator messageStore;
    /**
     * Maps list URI to list name; categoriesLoader clears and refills it from the existing lists,
     * and findListUri searches it in reverse because the spinner holds only names.
     */
    protected final HashMap<String, String> uriToName = new HashMap();
    /**
     * Maps a group member's URI to the display name shown in the assignee spinner; saveItem
     * searches it by name to recover the contact URI for the request.
     */
    protected final HashMap<String, String> assigneeIdToName = new HashMap();
    private ToolbarStyler toolbarHelper = null;
    protected final View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            UiUtils.hideSoftKeyboardAndClearFocus(NewListItemActivity.this, true);
            // Returning false leaves the touch unconsumed, so the spinner still handles it and
            // opens its dropdown after the keyboard is hidden.
            return false;
        }
    };
    /**
     * Keeps the positive button in step with the title, enabled only while the title is not blank.
     */
    private final TextWatcher titleTextWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable editable) {
        }

        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The watcher is attached in bindViews, before setupToolbar assigns buttonToolbar, so
            // this guard covers any text change that arrives before the toolbar exists.
            if (NewListItemActivity.this.buttonToolbar != null) {
                NewListItemActivity.this.buttonToolbar.setPositiveButtonEnabled(!UiUtils.isBlankText(NewListItemActivity.this.titleEditText));
            }
        }
    };
    private final CompoundButton.OnCheckedChangeListener dueSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (NewListItemActivity.this.dueDateButton != null) {
                NewListItemActivity.this.dueDateButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Turning the switch on restarts the due date at the current moment, discarding a
                // date picked earlier; turning it off stores 0, and the hidden button's text is
                // then formatted from 0.
                NewListItemActivity.this.dueDate = isChecked ? NewListItemActivity.toSeconds(System.currentTimeMillis()) : 0;
                NewListItemActivity.this.dueDateButton.setText(DateFormatUtils.formatDateTime(NewListItemActivity.this.getApplicationContext(), NewListItemActivity.this.dueDate * 1000, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }
    };
    private final DatePickerDialog.OnDateSetListener dueDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar instance = Calendar.getInstance();
            // Calendar.set(year, month, day) keeps the hour, minute and second from getInstance,
            // so the stored due date is the picked day at the current time of day; month is
            // 0-based in both DatePicker and Calendar, so it passes through unchanged.
            instance.set(year, month, day);
            NewListItemActivity.this.dueDate = NewListItemActivity.toSeconds(instance.getTimeInMillis());
            NewListItemActivity.this.dueDateButton.setText(DateFormatUtils.formatDateTime(NewListItemActivity.this.getApplicationContext(), instance.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        }
    };

    /**
     * Order matters: onCreate adds the labels in declaration order and saveItem indexes values()
     * by the spinner position, so position 1 is NORMAL. label is the fixed English string handed
     * to CreateListItemPriority.fromString, while labelRes is the localized text shown.
     */
    public static enum Priority {
        LOW(R.string.group_add_list_item_priority_low, "Low"),
        NORMAL(R.string.group_add_list_item_priority_normal, "Normal"),
        HIGH(R.string.group_add_list_item_priority_high, "High");
        
        private static final Hashtable<String, Priority> byLabel;
        public final String label;
        public final int labelRes;

        static {
            // Filled in the static initializer, which runs after all constants are built, so
            // values() is complete here.
            byLabel = new Hashtable();
            for (Priority priority : values()) {
                byLabel.put(priority.label, priority);
            }
        }

        Priority(int labelRes, String label) {
            this.labelRes = labelRes;
            this.label = label;
        }

        /**
         * Returns NORMAL for any label not in the table. label must not be null, because Hashtable.get
         * throws NullPointerException on a null key.
         */
        public static Priority fromLabel(String label) {
            Priority priority = byLabel.get(label);
            return priority == null ? NORMAL : priority;
        }
    }

    /**
     * Labels of the two pinned category entries: position 0 opens the new-category dialog and
     * position 1 means no category. saveItem compares the chosen text with the NONE label, so a
     * typed category equal to that label is also saved as no category.
     */
    public static enum CategoryOption {
        NEW_CATEGORY(R.string.group_add_list_category_new),
        NONE(R.string.group_add_list_category_none);
        
        public final int labelRes;

        private CategoryOption(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /**
     * Labels of the two pinned assignee entries at positions 0 and 1; saveItem compares the chosen
     * text with the NOT_ASSIGNED label to decide that no assignee is sent.
     */
    public static enum AssignOption {
        ADD_NEW(R.string.group_add_list_spinner_add_new),
        NOT_ASSIGNED(R.string.group_add_list_spinner_not_assigned);
        
        public final int labelRes;

        private AssignOption(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /**
     * Started in onResume and stopped in onPause; its evaluate rebuilds every spinner through
     * refreshSpinners, so rebuilds from this monitor fall between those two calls.
     */
    private final ObservableMonitor lifecycleHelper = new ObservableMonitor((byte) 0) {
        public final void evaluate() {
            refreshSpinners();
        }
    };
    /**
     * Supplies the list spinner's entries: position 0 is the "add list" label, followed by the
     * name of each list whose exists flag is YES, in the store's order. While the query is pending
     * it returns an empty list and leaves uriToName as it was.
     */
    protected DerivedList<String> categoriesLoader = new DerivedList<String>() {
        protected final List compute() throws ObservableException {
            ObservableList lists = NewListItemActivity.this.listManager.queryGroupLists(NewListItemActivity.this.groupUri);
            List listNames;
            if (lists.isPending()) {
                listNames = new ArrayList();
            } else {
                listNames = new ArrayList();
                // Cleared on each completed query so URIs of lists that no longer exist stop
                // resolving in findListUri.
                NewListItemActivity.this.uriToName.clear();
                listNames.add(NewListItemActivity.this.getResources().getString(R.string.group_add_list_button));
                for (GroupListEntity groupListEntity : (List<GroupListEntity>) lists.get()) {
                    if (groupListEntity.exists == TriState.YES) {
                        if (TextUtils.equals(NewListItemActivity.this.selectedCategory, groupListEntity.name) && TextUtils.equals(NewListItemActivity.this.listUri, groupListEntity.uri)) {
                            NewListItemActivity.this.listUri = groupListEntity.uri;
                        }
                        NewListItemActivity.this.uriToName.put(groupListEntity.uri, groupListEntity.name);
                        listNames.add(groupListEntity.name);
                    }
                }
                NewListItemActivity.this.listAdapter.notifyDataSetChanged();
            }
            return listNames;
        }
    };

    /**
     * Reverse lookup from a list name to its URI by scanning uriToName; returns "" when no list
     * has that name, which the positive button treats as nothing to save. If two lists share a
     * name, the first one that HashMap iteration reaches wins.
     */
    protected final String findListUri(String listName) {
        for (String uri : this.uriToName.keySet()) {
            if (TextUtils.equals(listName, this.uriToName.get(uri))) {
                return uri;
            }
        }
        return "";
    }

    public NewListItemActivity() {
        // Registered in the constructor so the module is in place before onCreate calls
        // getActivityComponent().inject(this).
        register(new ActivityModule());
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        listUri = getIntent().getStringExtra("listUri");
        // The condition is true only for a non-empty listUri; the rest of setup runs only when
        // finishIfFalse returns false, so without a list URI the layout is never inflated.
        if (!UiUtils.finishIfFalse(this, (listUri == null || listUri.isEmpty()) ? false : true, "No List URI specified in Intent")) {
            setContentView(R.layout.activity_edit_list_item);
            listManager = Alaskaki.getUiModels();
            // The four adapters must exist before bindViews and refreshSpinners use them; each is
            // built with its own header string.
            listAdapter = new HeaderSpinnerAdapter(this, getString(R.string.group_add_list_item_list));
            categoryAdapter = new HeaderSpinnerAdapter(this, getString(R.string.group_add_list_item_category));
            assignToAdapter = new HeaderSpinnerAdapter(this, getString(R.string.group_add_list_item_assign_to));
            priorityAdapter = new HeaderSpinnerAdapter(this, getString(R.string.group_add_list_item_priority));
            bindViews();
            ArrayList<String> priorities = new ArrayList<>();
            // Added in Priority declaration order so the spinner position equals the ordinal that
            // saveItem passes to Priority.values().
            priorities.add(getString(Priority.LOW.labelRes));
            priorities.add(getString(Priority.NORMAL.labelRes));
            priorities.add(getString(Priority.HIGH.labelRes));
            priorityAdapter.replaceItems(priorities);
            // NORMAL.ordinal() is 1, the second entry added above, so new items default to normal
            // priority.
            priorityAdapter.selectedPosition = Priority.NORMAL.ordinal();
            prioritySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(priorityAdapter, null));
            prioritySpinner.setAdapter(priorityAdapter);
            prioritySpinner.setSelection(priorityAdapter.selectedPosition);
            // Needs listManager and all four adapters, assigned above.
            refreshSpinners();
            setupToolbar();
        }
    }

    protected void bindViews() {
        this.listSpinner = (Spinner) findViewById(R.id.list_item_list_name);
        if (this.listSpinner != null) {
            this.listSpinner.setOnTouchListener(this.spinnerTouchListener);
        }
        this.titleEditText = (InlineImageEditText) findViewById(R.id.list_item_title);
        if (this.titleEditText != null) {
            this.titleEditText.addTextChangedListener(this.titleTextWatcher);
        }
        // The title gets a limit of 512, the same maxLength the new-list dialog uses.
        MaxLengthTextWatcher.attach(this.titleEditText, 512);
        this.categorySpinner = (Spinner) findViewById(R.id.list_item_category_spinner);
        if (this.categorySpinner != null) {
            this.categorySpinner.setOnTouchListener(this.spinnerTouchListener);
        }
        this.assignToSpinner = (Spinner) findViewById(R.id.list_item_assign_to_spinner);
        if (this.assignToSpinner != null) {
            this.assignToSpinner.setOnTouchListener(this.spinnerTouchListener);
        }
        this.dueSwitch = (SwitchCompat) findViewById(R.id.list_item_due_switch);
        if (this.dueSwitch != null) {
            this.dueSwitch.setOnCheckedChangeListener(this.dueSwitchListener);
        }
        // Starts the due date at now, in seconds, so the date picker opens on today even before
        // the switch is turned on.
        this.dueDate = Calendar.getInstance().getTimeInMillis() / 1000;
        this.dueDateButton = (Button) findViewById(R.id.list_item_due_date);
        this.dueDateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Calendar instance = Calendar.getInstance();
                // Converts the stored seconds back to milliseconds so the picker opens on the
                // currently stored date.
                instance.setTimeInMillis(NewListItemActivity.this.dueDate * 1000);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                new DatePickerDialog(NewListItemActivity.this, NewListItemActivity.this.dueDateSetListener, year, month, instance.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        this.dueDateButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(), this.dueDate * 1000, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        this.prioritySpinner = (Spinner) findViewById(R.id.list_item_priority_spinner);
        if (this.prioritySpinner != null) {
            this.prioritySpinner.setOnTouchListener(this.spinnerTouchListener);
        }
    }

    protected void setupToolbar() {
        this.buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        this.buttonToolbar.setTitle(getResources().getString(R.string.group_add_list_item_button));
        this.buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.add));
        // Starts disabled; titleTextWatcher enables it once the title is not blank.
        this.buttonToolbar.setPositiveButtonEnabled(false);
        this.buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Logger.info("mButtonToolbar NegativeButton Clicked", NewListItemActivity.class);
                NewListItemActivity.this.finish();
                UiUtils.hideSoftKeyboard(NewListItemActivity.this);
            }
        });
        this.buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Logger.info("mButtonToolbar PositiveButton Clicked", NewListItemActivity.class);
                String uri = "";
                // Position 0 is the "add list" entry, not an actual list
                if (NewListItemActivity.this.listAdapter.selectedPosition != 0) {
                    uri = NewListItemActivity.this.findListUri(NewListItemActivity.this.listAdapter.getItem(NewListItemActivity.this.listAdapter.selectedPosition));
                }
                // An empty uri covers both the "add list" entry and a name that no longer maps to
                // a list; either way nothing is saved and the activity stays open.
                if (TextUtils.isEmpty(uri)) {
                    Logger.info("List uri is empty", new Object[]{getClass()});
                } else {
                    NewListItemActivity.this.saveItem(uri);
                }
                UiUtils.hideSoftKeyboard(NewListItemActivity.this);
            }
        });
        this.toolbarHelper = new ToolbarStyler(this, this.buttonToolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.buttonToolbar, false);
        setupToolbarBack(this.buttonToolbar);
    }

    /**
     * Builds and sends one create request, then closes the activity; the parameter is the target
     * list resolved by the caller and shadows the field. For an empty or whitespace-only title it
     * returns without sending or finishing.
     */
    protected final void saveItem(String listUri) {
        String title = this.titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            // Writes the trimmed, empty text back so no stray spaces remain, and the title watcher
            // then disables the positive button.
            this.titleEditText.setText(title);
            return;
        }
        // The position is the Priority ordinal, for example position 2 gives HIGH, whose label
        // "High" goes to CreateListItemPriority.fromString.
        Priority priority = Priority.values()[this.priorityAdapter.selectedPosition];
        String assignee = this.assignToAdapter.getItem(this.assignToAdapter.selectedPosition);
        String category = this.categoryAdapter.getItem(this.categoryAdapter.selectedPosition);
        // "None" becomes null here and is sent as "" by each request branch below.
        if (TextUtils.equals(category, getString(CategoryOption.NONE.labelRes))) {
            category = null;
        }
        if (!this.dueSwitch.isChecked()) {
            // Whatever date was picked, a switched-off due date is sent as 0.
            this.dueDate = 0;
        }
        String assigneeUri;
        Iterator it;
        // Three cases: NOT_ASSIGNED sends no assignee; a name that belongs to a group member sends
        // that member's URI; any other name, such as one typed in the dialog or taken from an
        // existing item, is sent as free text.
        if (!TextUtils.equals(assignee, getString(AssignOption.NOT_ASSIGNED.labelRes))) {
            if (this.assigneeIdToName.containsValue(assignee)) {
                assigneeUri = null;
                // Reverse lookup by display name; if two members share a name, the first key that
                // HashMap iteration reaches is used.
                it = this.assigneeIdToName.keySet().iterator();
                while (it.hasNext()) {
                    String assigneeId = (String) it.next();
                    if (TextUtils.equals(assignee, this.assigneeIdToName.get(assigneeId))) {
                        assigneeUri = assigneeId;
                        break;
                    }
                }
                this.listManager.sendRequest(GroupStore.DefaultGroupListener.groupListItemCreateNew(listUri, title, CreateListItemPriority.fromString(priority.label), CreateListItemStatus.Pending).setAssignedToContactUri(assigneeUri).setDueDate(this.dueDate).setCategory(category == null ? "" : category));
            } else {
                this.listManager.sendRequest(GroupStore.DefaultGroupListener.groupListItemCreateNew(listUri, title, CreateListItemPriority.fromString(priority.label), CreateListItemStatus.Pending).setAssignedToString(assignee).setDueDate(this.dueDate).setCategory(category == null ? "" : category));
            }
        } else {
            this.listManager.sendRequest(GroupStore.DefaultGroupListener.groupListItemCreateNew(listUri, title, CreateListItemPriority.fromString(priority.label), CreateListItemStatus.Pending).setDueDate(this.dueDate).setCategory(category == null ? "" : category));
        }
        // Called right after sendRequest returns; no result is checked here.
        finish();
    }

    /**
     * Rebuilds the list, category and assignee spinners and reattaches their listeners; called
     * from onCreate and from the lifecycle monitor. The current category and assignee selections
     * are carried over through the previous-selection checks below.
     */
    protected void refreshSpinners() {
        ObservableList listItems = this.listManager.queryGroupListItems(this.listUri);
        // Positions 0 and 1 stay fixed when the category and assignee adapters reorder their
        // items; this one list is passed to both.
        ArrayList pinnedPositions = new ArrayList();
        pinnedPositions.add(Integer.valueOf(0));
        pinnedPositions.add(Integer.valueOf(1));
        ArrayList<String> categories = new ArrayList<>();
        // Collects the distinct non-empty categories of the list's existing items, in first-seen
        // order.
        for (GroupListItemEntity groupListItemEntity : (List<GroupListItemEntity>) listItems.get()) {
            if (!(TextUtils.isEmpty(groupListItemEntity.category) || categories.contains(groupListItemEntity.category))) {
                categories.add(groupListItemEntity.category);
            }
        }
        // Inserted after collecting so the pinned entries land at 0 and 1 whatever the items
        // contain.
        categories.add(0, getString(CategoryOption.NEW_CATEGORY.labelRes));
        categories.add(1, getString(CategoryOption.NONE.labelRes));
        if (TextUtils.isEmpty(this.selectedCategory)) {
            // With no list chosen yet, defaults to the name of the list given in the intent.
            this.selectedCategory = this.listManager.getGroupList(this.listUri, this.groupUri).name;
        }
        // The list spinner shows the names from categoriesLoader, which may be empty while its
        // query is pending.
        this.listAdapter.replaceItems((ArrayList) this.categoriesLoader.getItems());
        this.listAdapter.selectItem(this.selectedCategory);
        this.listSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this.listAdapter, null));
        this.listSpinner.setAdapter(this.listAdapter);
        this.listSpinner.setSelection(this.listAdapter.selectedPosition);
        this.listSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this.listAdapter, new OnPositionSelectedListener() {
            public final void onPositionSelected(int i) {
                // Any other position is an existing list, remembered so refreshSpinners keeps it.
                if (i != 0) {
                    NewListItemActivity.this.selectedCategory = NewListItemActivity.this.listAdapter.getItem(i);
                }
                if (i == 0) {
                    final InputDialog dialog = InputDialog.newInstance();
                    dialog.setTitle(R.string.group_add_list_title);
                    dialog.setHintRes(R.string.group_add_list_title_hint);
                    dialog.maxLength = 512;
                    dialog.setNegativeText(R.string.cancel);
                    dialog.setPositiveText(R.string.ok);
                    dialog.setCancelable(false);
                    dialog.negativeListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemCategory onSpinnerItemClicked Dialog Left Button Clicked", NewListItemActivity.class);
                            // Cancel goes back to the position held before the "add list" entry
                            // was chosen.
                            NewListItemActivity.this.listAdapter.selectedPosition = NewListItemActivity.this.listAdapter.previousPosition;
                            NewListItemActivity.this.listSpinner.setSelection(NewListItemActivity.this.listAdapter.selectedPosition);
                            dialogInterface.dismiss();
                        }
                    };
                    dialog.positiveListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemCategory onSpinnerItemClicked Dialog Right Button Clicked", NewListItemActivity.class);
                            String name = dialog.getInputText();
                            if (!NewListItemActivity.this.listAdapter.containsItem(name)) {
                                // A name not already in the spinner starts a new list in the group
                                // and becomes the chosen list. It has no URI in uriToName until
                                // the lists query delivers it, so saving before then finds no URI
                                // and saves nothing.
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupListStartNew(NewListItemActivity.this.groupUri, name));
                                ArrayList<Integer> pinnedPositions = new ArrayList<>();
                                pinnedPositions.add(Integer.valueOf(0));
                                // Only position 0 is pinned, since the list spinner has one fixed
                                // entry.
                                NewListItemActivity.this.listAdapter.setHeadAndSort(name, pinnedPositions);
                                NewListItemActivity.this.selectedCategory = name;
                            } else {
                                NewListItemActivity.this.listAdapter.selectItem(name);
                                NewListItemActivity.this.listSpinner.setSelection(NewListItemActivity.this.listAdapter.selectedPosition);
                            }
                            dialogInterface.dismiss();
                        }
                    };
                    dialog.show(NewListItemActivity.this);
                }
            }
        }));
        // A category already chosen or typed survives a rebuild; otherwise "none" is selected.
        String previousCategory = this.categoryAdapter.selectedPosition > 1 && this.categoryAdapter.selectedPosition < this.categoryAdapter.getCount() ? this.categoryAdapter.getItem(this.categoryAdapter.selectedPosition) : null;
        // Positions 0 and 1 are the pinned entries, so only a real category counts as a previous
        // selection; one not among the stored categories, such as a typed one, is appended so
        // selectItem can find it.
        if (previousCategory != null && !categories.contains(previousCategory)) {
            categories.add(previousCategory);
        }
        // Keeps NEW_CATEGORY and NONE at 0 and 1, as pinnedPositions lists.
        this.categoryAdapter.reorderWithPinned(categories, pinnedPositions);
        this.categoryAdapter.selectItem(previousCategory != null ? previousCategory : getString(CategoryOption.NONE.labelRes));
        this.categorySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this.categoryAdapter, new OnPositionSelectedListener() {
            public final void onPositionSelected(int i) {
                if (i == 0) {
                    final InputDialog dialog = InputDialog.newInstance();
                    dialog.setTitle(R.string.group_add_list_category_new);
                    dialog.setHintRes(R.string.group_add_list_category_dialog_box_hint);
                    // Typed categories are limited to 64, while list names allow 512 and assignee
                    // names 32.
                    dialog.maxLength = 64;
                    dialog.setNegativeText(R.string.cancel);
                    dialog.setPositiveText(R.string.ok);
                    dialog.setCancelable(false);
                    dialog.negativeListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemCategory onSpinnerItemClicked Dialog Left Button Clicked", NewListItemActivity.class);
                            // Cancel goes back to the category held before the new-category entry
                            // was chosen.
                            NewListItemActivity.this.categoryAdapter.selectedPosition = NewListItemActivity.this.categoryAdapter.previousPosition;
                            NewListItemActivity.this.categorySpinner.setSelection(NewListItemActivity.this.categoryAdapter.selectedPosition);
                            dialogInterface.dismiss();
                        }
                    };
                    dialog.positiveListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemCategory onSpinnerItemClicked Dialog Right Button Clicked", NewListItemActivity.class);
                            String name = dialog.getInputText();
                            // Only an unseen name is added; in both cases the typed name becomes
                            // the selection.
                            if (!NewListItemActivity.this.categoryAdapter.containsItem(name)) {
                                ArrayList<Integer> pinnedPositions = new ArrayList<>();
                                pinnedPositions.add(Integer.valueOf(0));
                                pinnedPositions.add(Integer.valueOf(1));
                                NewListItemActivity.this.categoryAdapter.setHeadAndSort(name, pinnedPositions);
                            }
                            NewListItemActivity.this.categoryAdapter.selectItem(name);
                            NewListItemActivity.this.categorySpinner.setSelection(NewListItemActivity.this.categoryAdapter.selectedPosition);
                            dialogInterface.dismiss();
                        }
                    };
                    dialog.show(NewListItemActivity.this);
                }
            }
        }));
        this.categorySpinner.setAdapter(this.categoryAdapter);
        this.categorySpinner.setSelection(this.categoryAdapter.selectedPosition);
        ArrayList<String> assignees = new ArrayList<>();
        for (ActiveMember activeMember : (List<ActiveMember>) this.listManager.queryGroupMembers(this.groupUri).get()) {
            Contact contact = this.listManager.getGroupContact(activeMember.uri);
            // Members whose exists flag is anything but NO are offered and mapped from URI to
            // display name for saveItem.
            if (activeMember.exists != TriState.NO) {
                this.assigneeIdToName.put(activeMember.uri, contact.displayName);
                assignees.add(contact.displayName);
            }
        }
        // Names assigned on existing items that are not current member names become free-text
        // options.
        for (GroupListItemEntity groupListItemEntity : (List<GroupListItemEntity>) listItems.get()) {
            if (!(TextUtils.isEmpty(groupListItemEntity.assignedName) || assignees.contains(groupListItemEntity.assignedName))) {
                assignees.add(groupListItemEntity.assignedName);
            }
        }
        assignees.add(0, getString(AssignOption.ADD_NEW.labelRes));
        assignees.add(1, getString(AssignOption.NOT_ASSIGNED.labelRes));
        // An assignee already chosen or typed survives a rebuild; otherwise "not assigned" is
        // selected.
        String previousAssignee = this.assignToAdapter.selectedPosition > 1 && this.assignToAdapter.selectedPosition < this.assignToAdapter.getCount() ? this.assignToAdapter.getItem(this.assignToAdapter.selectedPosition) : null;
        // Same carry-over as for categories: a previous real assignee, including a typed one, is
        // appended if missing and then reselected.
        if (previousAssignee != null && !assignees.contains(previousAssignee)) {
            assignees.add(previousAssignee);
        }
        this.assignToAdapter.reorderWithPinned(assignees, pinnedPositions);
        this.assignToAdapter.selectItem(previousAssignee != null ? previousAssignee : getString(AssignOption.NOT_ASSIGNED.labelRes));
        this.assignToSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this.assignToAdapter, new OnPositionSelectedListener() {
            public final void onPositionSelected(int i) {
                if (i == 0) {
                    final InputDialog dialog = InputDialog.newInstance();
                    dialog.setTitle(R.string.group_add_list_item_assign_to);
                    dialog.setHintRes(R.string.group_add_list_assign_dialog_box_hint);
                    // Typed assignee names are limited to 32.
                    dialog.maxLength = 32;
                    dialog.setCancelable(false);
                    dialog.setNegativeText(R.string.cancel);
                    dialog.setPositiveText(R.string.ok);
                    dialog.positiveListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemAssignTo onSpinnerItemClicked Dialog Right Button Clicked", NewListItemActivity.class);
                            String name = dialog.getInputText();
                            if (!NewListItemActivity.this.assignToAdapter.containsItem(name)) {
                                ArrayList<Integer> pinnedPositions = new ArrayList<>();
                                pinnedPositions.add(Integer.valueOf(0));
                                pinnedPositions.add(Integer.valueOf(1));
                                NewListItemActivity.this.assignToAdapter.setHeadAndSort(name, pinnedPositions);
                            }
                            NewListItemActivity.this.assignToAdapter.selectItem(name);
                            NewListItemActivity.this.assignToSpinner.setSelection(NewListItemActivity.this.assignToAdapter.selectedPosition);
                            dialogInterface.dismiss();
                        }
                    };
                    dialog.negativeListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            Logger.info("mItemAssignTo onSpinnerItemClicked Dialog Left Button Clicked", NewListItemActivity.class);
                            // Cancel goes back to the assignee held before the add-new entry was
                            // chosen.
                            NewListItemActivity.this.assignToAdapter.selectedPosition = NewListItemActivity.this.assignToAdapter.previousPosition;
                            NewListItemActivity.this.assignToSpinner.setSelection(NewListItemActivity.this.assignToAdapter.selectedPosition);
                            dialog.dismiss();
                        }
                    };
                    dialog.show(NewListItemActivity.this);
                }
            }
        }));
        this.assignToSpinner.setAdapter(this.assignToAdapter);
        this.assignToSpinner.setSelection(this.assignToAdapter.selectedPosition);
        // Focus returns to the title after every rebuild.
        this.titleEditText.requestFocus();
    }

    public void onResume() {
        super.onResume();
        // Refreshes the loader's computed lists before starting the monitor that rebuilds the
        // spinners.
        this.categoriesLoader.computed.refresh();
        this.lifecycleHelper.start();
    }

    public void onPause() {
        // Stopped before super.onPause, mirroring the order in onResume.
        this.lifecycleHelper.stop();
        super.onPause();
    }

    protected static long toSeconds(long millis) {
        // Integer division truncates, so 1999 ms gives 1 second; every stored dueDate goes through
        // this.
        return millis / 1000;
    }
}
