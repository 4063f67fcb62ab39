/*
 * Lets the user pick, add, edit, delete and mark as busy their status messages, then apply the
 * chosen one. onCreate wires the toolbar, the add button and the list, and restores the saved
 * selection position from shared preferences. StatusAdapter renders the observed "status" list
 * from the data model, and each bound row gets its own edit, delete and busy-toggle handlers.
 * Every change is sent as a JSON request through requestSender: adds, edits, deletes and busy
 * toggles target the "status" list, while Done changes statusMessageId in the "global" list.
 * selectedPosition is the state shared by the click handlers, the adapter and the saved
 * preference.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StatusMessage;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.dialogs.InputDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatusActivity extends BaliChildActivity {

    /**
     * Raw status values for the two built-in rows; bindView matches them case-insensitively to
     * hide their delete controls and swaps exact matches for localized text.
     */
    static String statusBusy = "Busy";
    static String statusAvailable = "Available";
    SafeValidator messageManager;
    ListView statusList;
    StatusAdapter statusAdapter;
    private Value<List<StatusMessage>> statusesSource;
    ButtonToolbar toolbar;
    /**
     * Data model through which every list request is sent and from which the observed status list
     * comes.
     */
    final BbmdsModel requestSender = Alaskaki.getDataModel();
    private SharedPreferences preferences;
    /**
     * Highest status id seen in the list. A new status gets this plus one: if rows with ids
     * 3 and 7 have been bound, the next one gets 8.
     */
    private long lastStatusId = 0L;
    /**
     * Index of the chosen row in the adapter, or -1 for none; Done only acts when it is 0 or more.
     */
    int selectedPosition = -1;
    /**
     * Stays true until one bind has replayed the restored selection as a click, so that replay
     * happens once per activity instance.
     */
    private boolean autoSelectFirst = true;
    private ToolbarStyler toolbarController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_status_activity);
        getActivityComponent().inject(this);

        this.toolbar = (ButtonToolbar) this.findViewById(R.id.button_toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_change_status));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        toolbarController.applyButtonToolbarStyle(toolbar, false);
        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setPositiveButtonLabel(this.getResources().getString(R.string.done));
        // Done stays disabled until a row is selected, either by the user or by the automatic
        // click in bindView.
        toolbar.setPositiveButtonEnabled(false);
        toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.info("Done button onClick", UpdateStatusActivity.class);
                // With no selection the click does nothing and the screen stays open.
                if (selectedPosition >= 0) {
                    JSONObject dataField = new JSONObject();
                    List<JSONObject> changeData = new LinkedList();
                    try {
                        dataField = dataField.put("name", "statusMessageId");
                        // Sends a change of the global statusMessageId field to the chosen row's
                        // id; for a selected row with id 5 the entry is
                        // {"name":"statusMessageId","value":{"id":5}}.
                        dataField = dataField.put("value", new JSONObject()
                                .put("id", ((StatusMessage) statusAdapter.getItem(selectedPosition)).id));
                        changeData.add(dataField);
                        requestSender.sendRequest(BbmdsModel.DefaultModel.requestListChange(changeData, "global"));
                        if (preferences != null) {
                            saveStatusPosition("Status", selectedPosition);
                        }
                    } catch (JSONException e) {
                        Logger.logJson(e);
                    }
                    // Runs even when building the JSON failed, so the screen closes with nothing
                    // sent.
                    finish();
                }
            }
        });

        this.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final InputDialog inputDialog = InputDialog.newInstance();
                inputDialog.maxLength = 256;
                inputDialog.setTitle(R.string.update_list_new_status_sub_title)
                        .setNegativeText(R.string.cancel)
                        .setPositiveText(R.string.add)
                        .positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.info("RightButton Clicked", UpdateStatusActivity.class);
                                // Trimmed here, so addStatus and its duplicate check see text
                                // without surrounding spaces.
                                final String newStatus = inputDialog.getInputText().trim();
                                boolean isChecked;
                                // A missing or hidden checkbox counts as unchecked, so the new
                                // status is added with showBusy false.
                                if (inputDialog.checkBox == null || inputDialog.checkBox.getVisibility() == View.GONE) {
                                    isChecked = false;
                                } else {
                                    isChecked = inputDialog.checkBox.isChecked();
                                }
                                UpdateStatusActivity.this.addStatus(newStatus, isChecked);
                            }
                        };
                inputDialog.showCheckBox = true;
                // The icon view may not exist yet; iconRes and description are also assigned to
                // the dialog's fields below, so they are set even when the views are null.
                if (inputDialog.icon != null) {
                    if (inputDialog.icon.getVisibility() == View.GONE) {
                        inputDialog.icon.setVisibility(View.VISIBLE);
                    }
                    inputDialog.icon.setImageResource(R.drawable.ic_busy_red);
                    inputDialog.iconRes = R.drawable.ic_busy_red;
                }
                inputDialog.iconRes = R.drawable.ic_busy_red;
                inputDialog.setHintRes(R.string.update_list_new_status_hint);
                final String busyDescription = UpdateStatusActivity.this.getString(R.string.main_status_busy);
                if (inputDialog.descriptionView != null) {
                    if (inputDialog.descriptionView.getVisibility() == View.GONE) {
                        inputDialog.descriptionView.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(busyDescription)) {
                        inputDialog.descriptionView.setText(busyDescription);
                    }
                }
                inputDialog.description = busyDescription;
                inputDialog.showDialog(UpdateStatusActivity.this);
            }
        });

        // Live list of StatusMessage entries under the "status" key; the adapter reads rows from
        // it and bindView checks its size.
        statusesSource = requestSender.observeRequest(new EntityKey("status"), StatusMessage.class);
        statusList = (ListView) findViewById(R.id.change_status_list);
        statusList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // notifyDataSetChanged rebinds every row, so the edit and delete controls
                        // move to the newly selected row.
                        selectedPosition = position;
                        toolbar.setPositiveButtonEnabled(true);
                        statusAdapter.notifyDataSetChanged();
                    }
                });

        statusAdapter = new StatusAdapter(statusesSource, this);
        statusList.setAdapter(statusAdapter);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Restores the last applied position, defaulting to 0. It may exceed the current list;
        // bindView clamps it to 0 before using it.
        selectedPosition = preferences.getInt("Status", 0);
    }

    /**
     * Writes asynchronously through apply(); a null preferences object or an empty key skips the
     * write.
     */
    private void saveStatusPosition(String key, int position) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, position);
        editor.apply();
    }

    /**
     * Check if the status already exists
     *
     * @param status the status text to look for
     * @return true if the status is a default status or already in the list, else false
     */
    private boolean isExistingStatus(String status) {
        boolean isStatus = false;
        if (status.equalsIgnoreCase(getResources().getString(R.string.main_status_available))
                || status.equalsIgnoreCase(getResources().getString(R.string.main_status_busy))) {
            isStatus = true;
        } else {
            for (int i = 0; i < statusAdapter.getCount(); i++) {
                if (status.equalsIgnoreCase(((StatusMessage) statusAdapter.getItem(i)).status)) {
                    isStatus = true;
                    break;
                }
            }
        }
        return isStatus;
    }

    /**
     * Sends an add request and returns true once it is built and sent; duplicates, empty text and
     * JSON failures return false and send nothing.
     */
    private boolean addStatus(String status, boolean showBusy) {
        boolean successfull = false;
        if (!isExistingStatus(status)) {
            if (!TextUtils.isEmpty(status) && status.trim().length() > 0) {
                // Rescans every row, not just the bound ones, so the new id is above all existing
                // ids. With rows 2 and 5 and lastStatusId 0 the new id is 6; with an empty list it
                // is 1.
                for (int i = 0; i < statusAdapter.getCount(); i++) {
                    lastStatusId = Math.max(lastStatusId, ((StatusMessage) statusAdapter.getItem(i)).id);
                }
                long id = lastStatusId + 1;
                JSONObject dataField = new JSONObject();
                List<JSONObject> addData = new LinkedList<>();
                // send the new status to the list
                try {
                    dataField = dataField.put("status", status);
                    dataField = dataField.put("showBusy", showBusy);
                    dataField = dataField.put("id", id);
                    addData.add(dataField);
                    requestSender.sendRequest(BbmdsModel.DefaultModel.requestListAdd(addData, "status"));
                    // The new row only shows after the observed list changes; these calls just
                    // redraw what the adapter already has.
                    statusList.invalidateViews();
                    statusAdapter.notifyDataSetChanged();
                    successfull = true;
                } catch (JSONException e) {
                    Logger.logJson(e);
                }
            }
        }
        return successfull;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rows are drawn from the observed value; createView builds a fresh row and bindView fills it
     * for one StatusMessage.
     */
    final class StatusAdapter extends ObservableValueAdapter implements ListAdapter {
        private final LayoutInflater inflater;

        public StatusAdapter(Value<List<StatusMessage>> source, Context c) {
            super(source);
            this.inflater = LayoutInflater.from(c);
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            final StatusViewHolder holder = new StatusViewHolder();
            final View v = this.inflater.inflate(R.layout.list_item_change_status, parent, false);
            holder.busyLayout = (LinearLayout) v.findViewById(R.id.list_change_status_busy);
            holder.editButton = (ImageView) v.findViewById(R.id.status_edit);
            holder.deleteButton = (ImageView) v.findViewById(R.id.status_delete);
            holder.statusText = (TextView) v.findViewById(R.id.list_change_status_edit);
            // The holder is stored as the view tag so bindView can reach the child views without
            // searching again.
            v.setTag(holder);
            return v;
        }

        @Override
        public final void bindView(View v, Object value) throws ObservableException {
            final StatusMessage statusMessage = (StatusMessage) value;
            StatusViewHolder holder = (StatusViewHolder) v.getTag();

            // Bound rows add to lastStatusId; addStatus also checks every row in the list.
            if (lastStatusId < statusMessage.id) {
                lastStatusId = statusMessage.id;
            }
            // Replays the restored selection as a click once the row holding it is bound. With a
            // saved position of 4 and a list of 3, the position becomes 0 and the first row is
            // clicked.
            if (autoSelectFirst) {
                if (selectedPosition >= statusesSource.get().size()) {
                    selectedPosition = 0;
                }
                StatusMessage it = (StatusMessage) getItem(selectedPosition);
                if (it != null && it.id == statusMessage.id) {
                    // A null view is passed; the click listener only reads the position, so it
                    // still sets selectedPosition, enables Done and rebinds the rows.
                    statusList.performItemClick(null, selectedPosition, (statusAdapter.getItemId(selectedPosition)));
                    toolbar.setPositiveButtonEnabled(true);
                    autoSelectFirst = false;
                }
            }

            final View deleteButton = v.findViewById(R.id.status_buttons_layout);
            // The buttons layout, named deleteButton here but holding both edit and delete, shows
            // only on the selected row. Rows whose raw text is Busy or Available keep whatever
            // visibility the layout already has.
            if (selectedPosition >= 0 && selectedPosition < statusesSource.get().size()) {
                StatusMessage it = (StatusMessage) getItem(selectedPosition);
                boolean selectedListItem = it.id == statusMessage.id ? true : false;

                if (statusMessage.status.equalsIgnoreCase(statusBusy) || statusMessage.status.equalsIgnoreCase(statusAvailable)) {
                    //do nothing
                } else {
                    deleteButton.setVisibility(selectedListItem ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // Formats with an empty prefix; exact raw values "Busy" and "Available" are then
            // replaced with localized text, while other casings are shown as formatted.
            String statusText = ConversationText.formatStatusText(UpdateStatusActivity.this, "", statusMessage.status);
            if (statusText.equals(statusBusy)) {
                statusText = getResources().getString(R.string.main_status_busy);
            } else if (statusText.equals(statusAvailable)) {
                statusText = getResources().getString(R.string.main_status_available);
            }
            holder.statusText.setText(statusText);

            // Each bind adds new listeners that capture this row's statusMessage, so a reused view
            // always acts on the message it currently shows.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final InputDialog inputDialog = InputDialog.newInstance();
                    inputDialog.maxLength = 256;
                    inputDialog.setTitle(R.string.widget_edit_status_message)
                            .setNegativeText(R.string.cancel)
                            .setPositiveText(R.string.done)
                            .positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.info("RightButton Clicked", SelectCategoryActivity.class);
                                    String newStatus = inputDialog.getInputText().trim();
                                    final long id = statusMessage.id;
                                    JSONObject sendField = new JSONObject();
                                    // Rejects text matching any existing row, including the row's
                                    // own unchanged text. Empty input is skipped as well, so only
                                    // a new, non-blank value sends {"id","status"}.
                                    if (!isExistingStatus(newStatus)) {
                                        List<JSONObject> editData = new LinkedList<JSONObject>();
                                        try {
                                            if (!TextUtils.isEmpty(newStatus) && newStatus.trim().length() > 0) {
                                                sendField = sendField.put("id", id).put("status", newStatus);
                                                editData.add(sendField);
                                                requestSender.sendRequest(BbmdsModel.DefaultModel.requestListChange(editData, "status"));
                                            }
                                        } catch (JSONException e) {
                                            Logger.logJson(e);
                                        }
                                    }
                                    // Runs whether or not a request was sent, redrawing rows from
                                    // current data.
                                    statusAdapter.notifyDataSetChanged();
                                }
                            };
                    inputDialog.setInputText(statusMessage.status);
                    inputDialog.showDialog(UpdateStatusActivity.this);

                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Deletion asks for confirmation first and acts only on the positive button.
                    final InfoDialog infoDialog = InfoDialog.newInstance(true);
                    infoDialog.setTitle(R.string.profile_status_delete)
                            .setFirstInfo(R.string.profile_status_delete_info)
                            .setNegativeText(R.string.cancel)
                            .setPositiveText(R.string.delete)
                            .positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    Logger.info("RightButton Clicked", UpdateStatusActivity.class);
                                    JSONObject sendField = new JSONObject();
                                    List<JSONObject> removeData = new LinkedList<JSONObject>();
                                    try {
                                        // Removes the selected row, which is the only row showing
                                        // the delete control. The id must be read before
                                        // selectedPosition is reset to -1 below.
                                        sendField = sendField.put("id", ((StatusMessage) statusAdapter.getItem(selectedPosition)).id);
                                        removeData.add(sendField);
                                        selectedPosition = -1;
                                        statusList.clearChoices();
                                        statusList.clearFocus();
                                        toolbar.setPositiveButtonEnabled(false);
                                        requestSender.sendRequest(BbmdsModel.DefaultModel.requestListRemove(removeData, "status"));
                                        // Setting the adapter again resets the list view, which
                                        // together with clearChoices drops any remaining highlight
                                        // of the deleted row.
                                        statusList.setAdapter(statusAdapter);
                                        statusAdapter.notifyDataSetChanged();
                                        // Stores position 0 so the next visit selects the first
                                        // row rather than the deleted index.
                                        saveStatusPosition("Status", 0);
                                    } catch (JSONException e) {
                                        Logger.logJson(e);
                                    }
                                }
                            };
                    infoDialog.showDialog(UpdateStatusActivity.this);

                }
            });

            // A red background marks a row with showBusy set, grey one without it.
            holder.busyLayout.setBackgroundResource(statusMessage.showBusy ? R.drawable.ic_busy_red : R.drawable.ic_busy_grey);

            holder.busyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.info("busyButton Clicked", UpdateStatusActivity.class);
                    final long id = statusMessage.id;
                    // Sends the opposite of the current flag; the background only changes when the
                    // observed list rebinds with the new value.
                    final boolean showBusy = !statusMessage.showBusy;
                    // The built-in rows, compared against their localized names, are never
                    // toggled.
                    if (statusMessage.status.equalsIgnoreCase(getResources().getString(R.string.main_status_available))
                            || statusMessage.status.equalsIgnoreCase(getResources().getString(R.string.main_status_busy))) {
                        //do nothing
                    } else {
                        JSONObject sendField = new JSONObject();
                        List<JSONObject> editData = new LinkedList<JSONObject>();
                        try {
                            sendField = sendField.put("id", id).put("showBusy", showBusy);
                            editData.add(sendField);
                            requestSender.sendRequest(BbmdsModel.DefaultModel.requestListChange(editData, "status"));
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                    }
                }
            });

        }

        @Override
        public final Object getKey(Object value) {
            // Rows are keyed by message id as a string; id 7 gives "7".
            return String.valueOf(((StatusMessage) value).id);
        }

        /**
         * Holds the row's child views, found once in createView and reused on every bind.
         */
        private final class StatusViewHolder {
            LinearLayout busyLayout;
            ImageView editButton;
            ImageView deleteButton;
            TextView statusText;
        }
    }
}
