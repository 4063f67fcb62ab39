/*
 * Lets the user edit an existing list item. onCreate takes the item id from the intent extras, or
 * from saved state if the extras lack it, then sends a request built from that id and the list
 * uri. refreshSpinners loads the stored entity into the inherited form widgets and fills the "last
 * edited by" and "added by" labels, using views that bindViews looks up. The Save button either
 * moves the item to another list (save there, then delete here) or sends an edit request that
 * carries only the fields that changed. itemId is the shared key throughout and is kept across
 * recreation through onSaveInstanceState.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.UiUtils;

public class EditListItemActivity extends NewListItemActivity {

    /**
     * Identifies the item being edited, together with the inherited listUri; every read and
     * request in this class is keyed on both.
     */
    private String itemId;

    private InlineImageTextView lastEditedByView;
    private InlineImageTextView addedByView;

    private ToolbarStyler toolbarController = null;

    @Override
    protected final void setupToolbar() {
        buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        buttonToolbar.setTitle(getResources().getString(R.string.group_edit_list_title));
        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.save));

        // Cancel sends nothing and finishes at once, so any unsaved edits are dropped.
        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.debug("mButtonToolbar Negative Button Clicked", EditListItemActivity.class);

                Logger.debug("negativebutton onClick", EditListItemActivity.class);
                EditListItemActivity.this.finish();
                UiUtils.hideSoftKeyboard(EditListItemActivity.this);
            }
        });
        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.debug("mButtonToolbar Positive Button Clicked", EditListItemActivity.class);

                Logger.debug("positivebutton onClick", EditListItemActivity.class);
                // The name is trimmed first, so a name of only spaces counts as empty; then the
                // click only hides the keyboard and the activity stays open.
                final String inputItemName = titleEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(inputItemName)) {
                    final String currentAssigneeUri = listManager.getGroupList(listUri, groupUri).uri;
                    // If no list uri is found for the selected entry, the result is empty and the
                    // code below falls through to the field-by-field edit path.
                    final String assignToUri = findListUri(listAdapter.getItem(listAdapter.selectedPosition));

                    // A new list takes a separate path: saveItem into that list plus a delete
                    // from this one. The field-by-field diff below runs only when the list is
                    // unset or unchanged.
                    if (!TextUtils.isEmpty(assignToUri) && !TextUtils.equals(assignToUri, currentAssigneeUri)) {
                        // List changed: save the item there, then delete it here
                        saveItem(assignToUri);
                        // The delete uses the old listUri with the same itemId, so it removes the
                        // original from the list being viewed.
                        listManager.sendRequest(
                            GroupStore.DefaultGroupListener.groupListItemDelete(listUri, itemId)
                        );
                    } else {
                        boolean needsSave = false;

                        final GroupListItemEntity currEntity = listManager.getGroupListItem(itemId, listUri);

                        // The spinner position is used as an index into Priority.values(), so the
                        // adapter's order must match the enum's declaration order; refreshSpinners
                        // relies on the same mapping through ordinal().
                        final NewListItemActivity.Priority inputItemPriority =
                            NewListItemActivity.Priority.values()[priorityAdapter.selectedPosition];

                        String inputItemAssignName =
                            assignToAdapter.getItem(assignToAdapter.selectedPosition);
                        String inputItemAssignId = "";
                        // Picking the "not assigned" label clears the name and leaves the id
                        // empty, so both assignee fields are compared against empty values below.
                        if (TextUtils.equals(inputItemAssignName,
                                getString(AssignOption.NOT_ASSIGNED.labelRes))) {
                            inputItemAssignName = "";
                        } else {
                            // This is a reverse lookup from display name to id. If two contacts
                            // share a name, the first match in keySet order wins. A name not in
                            // the map keeps an empty id and is then stored as free text.
                            if (assigneeIdToName.containsValue(inputItemAssignName)) {
                                for (String id : assigneeIdToName.keySet()) {
                                    if (TextUtils.equals(inputItemAssignName, assigneeIdToName.get(id))) {
                                        inputItemAssignId = id;
                                        break;
                                    }
                                }
                            }
                        }
                        String inputItemCategory =
                            categoryAdapter.getItem(categoryAdapter.selectedPosition);
                        if (TextUtils.equals(inputItemCategory,
                                getString(CategoryOption.NONE.labelRes))) {
                            inputItemCategory = "";
                        }

                        // Only store display name if you can't store Id
                        if (!inputItemAssignId.isEmpty()) {
                            // Example: choosing a known contact gives id "c1" and name "", so only
                            // the uri is stored. Choosing a name with no id gives id "" and keeps
                            // the name.
                            inputItemAssignName = "";
                        }

                        // A due date of zero means none, so switching the due date off sends 0
                        // whenever the stored value was nonzero.
                        long inputDueDate = 0;
                        if (dueSwitch.isChecked()) {
                            inputDueDate = dueDate;
                        }

                        // The request is built up front but is sent only if at least one setter
                        // below marks needsSave.
                        final GroupService.Requests.GroupListItemEdit request =
                            GroupStore.DefaultGroupListener.groupListItemEdit(listUri, itemId);

                        // Comparing the user's desired values to their current
                        // values.
                        if (!inputItemName.equals(currEntity.itemName)) {
                            request.setItemName(inputItemName);
                            needsSave = true;
                        }

                        // The chosen Priority's label is compared against the enum name() of the
                        // stored priority, so these two strings must be spelled the same for an
                        // unchanged priority to match.
                        if (!inputItemPriority.label.equals(currEntity.priority.name())) {
                            request.setPriority(
                                GroupService.Requests.GroupListItemEdit.EditListItemPriority.fromString(
                                    inputItemPriority.label));
                            needsSave = true;
                        }

                        if (!TextUtils.equals(inputItemCategory, currEntity.category)) {
                            request.setCategory(inputItemCategory);
                            needsSave = true;
                        }

                        // Both sides are in the stored units (refreshSpinners multiplies by 1000
                        // to get milliseconds), so no conversion is needed here.
                        if (inputDueDate != currEntity.dueDate) {
                            request.setDueDate(inputDueDate);
                            needsSave = true;
                        }

                        // Assignees are tricky because they can be either one
                        // without the other.
                        if (!TextUtils.equals(inputItemAssignId, currEntity.assignedToContactUri)) {
                            // Both fields are checked separately. Example: switching from a
                            // free-text name to a known contact sets the uri and clears the name,
                            // so both setters fire in one request.
                            request.setAssignedToContactUri(inputItemAssignId);
                            needsSave = true;
                        }

                        if (!TextUtils.equals(inputItemAssignName, currEntity.assignedName)) {
                            request.setAssignedToString(inputItemAssignName);
                            needsSave = true;
                        }

                        // When nothing differs, no request is sent, but the activity still
                        // finishes below.
                        if (needsSave) {
                            listManager.sendRequest(request);
                        }

                        EditListItemActivity.this.finish();
                    }
                }
                UiUtils.hideSoftKeyboard(EditListItemActivity.this);
            }
        });
        toolbarController = new ToolbarStyler(this, buttonToolbar);
        toolbarController.applyButtonToolbarStyle(buttonToolbar, false);

        setupToolbarBack(buttonToolbar);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The intent extra takes priority over saved state, so a fresh launch always uses the id
        // it was given.
        if ((getIntent().getExtras() != null) && (!getIntent().getExtras().isEmpty()) &&
                getIntent().getExtras().containsKey("itemId")) {
            itemId = getIntent().getStringExtra("itemId");
        } else if ((savedInstanceState != null) && savedInstanceState.containsKey("itemId")) {
            itemId = savedInstanceState.getString("itemId");
        }

        // Without an item id, super.onCreate still runs, but control returns before any request
        // is sent.
        if (UiUtils.finishIfFalse(this, itemId != null && !itemId.isEmpty(),
                "No Item Id specified in Intent")) {
            // super.onCreate must run on this path too, because Android throws if an activity's
            // onCreate skips the super call.
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);

        // This request is sent on every creation with a valid id, including recreation from saved
        // state.
        listManager.sendRequest(new GroupService.Requests.GroupClearSplatListItem(itemId, listUri));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id here lets the savedInstanceState fallback in onCreate find it when the
        // activity is recreated.
        outState.putString("itemId", itemId);
    }

    @Override
    protected final void refreshSpinners() {
        // The superclass fills the adapters first; the code below then overrides their selections
        // with the stored item's values.
        super.refreshSpinners();

        final GroupListItemEntity item = listManager.getGroupListItem(itemId, listUri);
        titleEditText.setText(item.itemName);

        final String category = item.category;
        // With an empty category the category spinner keeps whatever selection the superclass gave
        // it.
        if (!TextUtils.isEmpty(category)) {
            categoryAdapter.selectItem(category);
            categorySpinner.setSelection(categoryAdapter.selectedPosition);
        }

        // A free-text name wins. Otherwise the contact uri is looked up in the id-to-name map,
        // which yields null if that uri is not in the map.
        String assignedName = TextUtils.isEmpty(item.assignedName) ?
            assigneeIdToName.get(item.assignedToContactUri) : item.assignedName;

        assignToAdapter.selectItem(assignedName);
        assignToSpinner.setSelection(assignToAdapter.selectedPosition);

        // The stored due date is in seconds and is scaled to milliseconds for display. A value of
        // zero or less means no due date.
        if (item.dueDate * 1000L > 0) {
            dueSwitch.setChecked(true);
            dueDate = item.dueDate;
            dueDateButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(),
                dueDate * 1000L, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        } else {
            // dueDate is reset to 0 so the save diff sees "no due date". The button still shows
            // the current time as a starting point for the picker.
            dueSwitch.setChecked(false);
            dueDate = 0;
            dueDateButton.setText(DateFormatUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        }

        // The position is set through ordinal(), which matches the values()[position] lookup on
        // save.
        final Priority priority = Priority.fromLabel(item.priority.toString());
        priorityAdapter.selectedPosition = priority.ordinal();
        prioritySpinner.setSelection(priorityAdapter.selectedPosition);

        String lastEditedBy = null;
        final String lastEditedByUri = item.lastEditedByContactUri;

        // A contact uri takes precedence over the stored free-text name; the label is shown only
        // if one of the two gives a non-empty name.
        if (!TextUtils.isEmpty(lastEditedByUri)) {
            lastEditedBy = listManager.getGroupContact(lastEditedByUri).displayName;
        } else if (!TextUtils.isEmpty(item.lastEditedByString)) {
            lastEditedBy = item.lastEditedByString;
        }

        if (!TextUtils.isEmpty(lastEditedBy)) {
            lastEditedByView.setVisibility(View.VISIBLE);
            lastEditedByView.setText(getString(R.string.list_item_edit_last_edited_by,
                lastEditedBy));
        } else {
            lastEditedByView.setVisibility(View.GONE);
        }

        String addedBy = null;
        final String addedByUri = item.creatorUri;

        // The creator uses the same rule: a contact uri wins over the stored added-by text, and
        // the label is hidden if neither gives a name.
        if (!TextUtils.isEmpty(addedByUri)) {
            addedBy = listManager.getGroupContact(addedByUri).displayName;
        } else if (!TextUtils.isEmpty(item.addedByString)) {
            addedBy = item.addedByString;
        }

        if (!TextUtils.isEmpty(addedBy)) {
            addedByView.setVisibility(View.VISIBLE);
            addedByView.setText(getString(R.string.list_item_edit_added_by, addedBy));
        } else {
            addedByView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void bindViews() {
        super.bindViews();

        // Both labels are made visible here if their views exist; refreshSpinners then hides any
        // label that has no name to show.
        lastEditedByView = (InlineImageTextView) findViewById(R.id.list_item_last_edited_by);
        if (lastEditedByView != null) {
            lastEditedByView.setVisibility(View.VISIBLE);
        }

        addedByView = (InlineImageTextView) findViewById(R.id.list_item_added_by);
        if (addedByView != null) {
            addedByView.setVisibility(View.VISIBLE);
        }
    }
}
