/*
 * Lets the user choose how long a group conversation keeps its messages, from eight fixed periods
 * shown as a radio list. The screen requires a "groupConversationUri" extra and finishes at once
 * without one. refreshTask runs between onResume and onPause. It reads the conversation and group
 * settings, allows editing only for an admin of a group whose visibility is YES, shows the
 * admin-only message otherwise, and preselects the conversation's current period when it is known.
 * Tapping a radio button changes selectedHistory and redraws the list; Save sends
 * GroupConversationOptionsEdit only when editing is allowed and a period is selected, then closes.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatHistorySettingsActivity extends BaliGroupActivity {

    SafeValidator messageSource;

    /**
     * Read from the intent in onCreate; every refresh and save uses it.
     */
    private String groupConversationUri;
    private HistoryOptionAdapter historyAdapter;
    /**
     * The order of the adds in onCreate fixes row order, and row positions index straight into
     * this list.
     */
    private final List<HistoryOption> historyOptions = new ArrayList<>();

    /**
     * Null until refreshTask reads a known period or the user taps a row; while it is null, Save
     * does nothing.
     */
    private GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor selectedHistory = null;

    /**
     * False until refreshTask has read the group settings, so every radio button starts disabled.
     */
    private boolean historyEditable;

    private TextView adminOnlyMessage;

    private ToolbarStyler actionBarHelper = null;

    public GroupChatHistorySettingsActivity() {
        super(GroupConversationActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        // Without extras the uri stays null, and the check below finishes the screen.
        if (getIntent().getExtras() != null) {
           groupConversationUri = getIntent().getStringExtra("groupConversationUri");
        }

        // On a true result onCreate returns at once, so no layout, toolbar or options are set up.
        if (UiUtils.finishIfFalse(this, groupConversationUri != null && !groupConversationUri.isEmpty(),
                "GroupChatHistorySettingsActivity invoked without group conversation uri")) {
            return;
        }

        setContentView(R.layout.activity_group_chat_history_setting);

        adminOnlyMessage = findViewById(R.id.admin_only_message);

        final ButtonToolbar mButtonToolbar = findViewById(R.id.button_toolbar);
        mButtonToolbar.setTitle(getResources().getString(R.string.group_chat_history_title));
        actionBarHelper = new ToolbarStyler(this, mButtonToolbar);
        actionBarHelper.applyButtonToolbarStyle(mButtonToolbar, false);
        mButtonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("headerActionBar Negative Button Clicked", GroupChatHistorySettingsActivity.class);
                onBackPressed();
            }
        });
        // Always enabled, but the click handler ignores presses while nothing is selected.
        mButtonToolbar.setPositiveButtonEnabled(true);
        mButtonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("headerActionBar Positive Button Clicked", GroupChatHistorySettingsActivity.class);
                if (selectedHistory != null) {
                    // A non-editable screen still closes on Save, just without sending a request.
                    if (historyEditable) {
                        final GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor keepValue =
                                GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor.fromString(selectedHistory.toString());
                        final GroupStore uiModels = Alaskaki.getUiModels();
                        final String conversationUri = groupConversationUri;
                        uiModels.sendRequest(new GroupService.Requests.GroupConversationOptionsEdit(conversationUri, keepValue));
                    }
                    finish();
                }
            }
        });

        // Eight options in ascending length, ending with Forever; each label comes from resources
        // and is paired with its KeepMessagesFor value.
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_days_1), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._1Day));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_days_2), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._2Days));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_days_3), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._3Days));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_weeks_1), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._1Week));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_weeks_2), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._2Weeks));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_weeks_3), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._3Weeks));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_months_1), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor._1Month));
        historyOptions.add(new HistoryOption(getResources().getString(R.string.group_chat_history_forever), GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor.Forever));

        // Built after the options are filled; it reads historyOptions directly rather than keeping
        // its own copy.
        historyAdapter = new HistoryOptionAdapter(this);
        final ListView wipeListView = (ListView) findViewById(R.id.history_list);
        wipeListView.setAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting the monitor on each resume re-reads the conversation and group after the
        // screen returns to the foreground.
        refreshTask.start();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so no refresh touches the views while the screen is
        // paused.
        refreshTask.stop();
        super.onPause();
    }

    final class OptionViewHolder {
        RadioButton radioButton;
    }

    private final class HistoryOptionAdapter extends BaseAdapter implements ListAdapter {

        private final LayoutInflater inflater;

        public HistoryOptionAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return historyOptions.size();
        }

        @Override
        public Object getItem(final int position) {
            return getOption(position);
        }

        /**
         * Position indexes historyOptions directly; a position outside 0 to 7 throws
         * IndexOutOfBoundsException.
         */
        private HistoryOption getOption(final int position) {
            return historyOptions.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Positions are usable as ids because the option list does not change after onCreate.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final OptionViewHolder holder;
            // Recycled rows reuse their holder from the tag; only new rows inflate the layout.
            if (convertView == null) {
                holder = new OptionViewHolder();
                convertView =
                        inflater.inflate(R.layout.list_item_group_chat_history_setting, parent, false);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.historyRadioButton);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }

            final HistoryOption option = getOption(position);

            // Every row shares the single historyEditable flag.
            holder.radioButton.setEnabled(isEnabled(position));

            holder.radioButton.setText(option.label);
            // Selection lives in selectedHistory rather than in a RadioGroup, so each bind decides
            // which single button is checked.
            holder.radioButton.setChecked(selectedHistory != null && selectedHistory == option.period);

            // A new listener is set on every bind, capturing this position's option, so a recycled
            // row applies its click to the option it now shows.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Logger.logGesture("historyRadioButton Positive Button Clicked", GroupChatHistorySettingsActivity.class);
                    // Redraws only on a change; notifyDataSetChanged re-binds every row, which
                    // unchecks the previously selected button.
                    if (selectedHistory != option.period) {
                        selectedHistory = option.period;
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Returns the same value for every position: all rows are editable or none are.
            return historyEditable;
        }
    }

    private final class HistoryOption {
        public final String label;
        public final GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor period;

        public HistoryOption(final String label, final GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor period) {
            this.label = label;
            this.period = period;
        }
    }

    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            // The conversation is fetched again on every evaluation.
            final Chat conversation = Alaskaki.getUiModels().getGroupConversation(groupConversationUri);

            // Without a groupUri, historyEditable keeps its previous value, which starts as false.
            if (groupUri != null) {
                final GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(groupUri);
                // For example, visibility YES with isAdmin true makes the list editable and hides
                // the message; an admin of a group whose visibility is not YES gets a read-only
                // list.
                historyEditable = groupSettings.visibility == TriState.YES && groupSettings.isAdmin;
                adminOnlyMessage.setVisibility(historyEditable ? View.GONE : View.VISIBLE);
            }

            // Whenever evaluate runs with a known period, it overwrites selectedHistory, including
            // a choice the user tapped but has not saved.
            if (conversation.historyPeriodState == TriState.YES) {
                selectedHistory = conversation.historyPeriod;
            }

            // Redraws rows so the enabled state and checked button reflect the values just read.
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
    };
}
