/*
 * Displays and edits one channel's settings (chat, office hours, comments, comment approval,
 * searchability and whether activities appear in updates) and saves only the changed values on
 * back press. While the activity is resumed, refreshTask copies the stored channel into the
 * switches once, when the channel exists. User edits then live only in the switches and in the
 * officeHours and alwaysAvailable fields. On back press, a watched condition compares each value
 * with the stored channel, sends owner-only settings as one list change and sends the activities
 * flag as a separate request. Office hours are edited in a separate screen launched for result
 * with request code 1, and its answer replaces officeHours and alwaysAvailable.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.Channel;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSettingsActivity extends ChannelBaseActivity {
    SafeValidator messages;
    private final BadgeCounts badgeCounts = Alaskaki.getAppModel();
    /**
     * Data model used both to read the channel through channelValue and to send the update
     * requests on back press.
     */
    private final BbmdsModel channelService = Alaskaki.getDataModel();
    private SwitchCompat allowChatSwitch;
    private SwitchCompat allowCommentsSwitch;
    private SwitchCompat approveCommentsSwitch;
    private SwitchCompat searchableSwitch;
    private SwitchCompat includeActivitiesSwitch;
    private TextView hoursText;
    private RelativeLayout scheduleLayout;
    /**
     * Set in onCreate; channelValue reads it, so refreshTask must not run before onCreate has
     * assigned it.
     */
    private String channelUri;
    /**
     * Local copy of the channel's always-available office-hours flag; setAlwaysAvailable is the
     * only writer, which keeps hoursText in step with it.
     */
    private boolean alwaysAvailable;
    /**
     * Null until the first load copies the channel's schedules; afterwards only onActivityResult
     * replaces it. onViewSchedule and the back-press comparison call toString on it, and they
     * expect the first load to have set it.
     */
    private JSONArray officeHours;
    /**
     * Wraps the channel lookup for channelUri, so the refresh monitor and the back-press condition
     * read the same observable channel.
     */
    private final ComputedValue<Channel> channelValue = new ComputedValue<Channel>() {
        @Override
        protected final Channel compute() throws ObservableException {
            return ChannelSettingsActivity.this.channelService.getChannel(ChannelSettingsActivity.this.channelUri);
        }
    };
    /**
     * True once the switches hold the stored values. It stops later evaluations from overwriting
     * user edits and gates the save in onBackPressed. finishActivity clears it.
     */
    private boolean loaded = false;
    private ToolbarStyler toolbarHelper = null;
    /**
     * Started in onResume and stopped in onPause; evaluate does its work only until loaded becomes
     * true.
     */
    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            try {
                // If the channel's exists state is not YES, for example MAYBE while it is still
                // loading, nothing is filled and loaded stays false.
                if (!ChannelSettingsActivity.this.loaded && ((Channel) ChannelSettingsActivity.this.channelValue.get()).exists == TriState.YES) {
                    // Only a null officeHours is filled from the channel, so a schedule already
                    // held by this instance is not replaced by the stored one.
                    if (ChannelSettingsActivity.this.officeHours == null) {
                        ChannelSettingsActivity.this.officeHours = new JSONArray(((Channel) ChannelSettingsActivity.this.channelValue.get()).schedules);
                    }
                    Channel channelInfo = (Channel) ChannelSettingsActivity.this.channelValue.get();
                    // Non-owners see only the include-activities switch; the whole owner block
                    // stays hidden for them.
                    ChannelSettingsActivity.this.findViewById(R.id.channel_owner_settings).setVisibility(channelInfo.isOwner ? View.VISIBLE : View.GONE);
                    if (channelInfo.isOwner) {
                        View allowChatView = ChannelSettingsActivity.this.findViewById(R.id.channel_owner_settings_allow_chat);
                        // When chat is hidden, the chat switch is not taken from the channel, but
                        // alwaysAvailable still is.
                        if (ChannelUtil.isChatHidden(channelInfo.chatSetting)) {
                            allowChatView.setVisibility(View.GONE);
                            ChannelSettingsActivity.this.setAlwaysAvailable(channelInfo.alwaysAvailable);
                        } else {
                            boolean chatAllowed = ChannelUtil.isChatEnabled(channelInfo.chatSetting);
                            allowChatView.setVisibility(View.VISIBLE);
                            // Setting the switch here also fires the listener set in onCreate when
                            // the state changes, which calls setScheduleVisible as well.
                            ChannelSettingsActivity.this.allowChatSwitch.setChecked(chatAllowed);
                            ChannelSettingsActivity.this.setScheduleVisible(chatAllowed);
                            ChannelSettingsActivity.this.setAlwaysAvailable(channelInfo.alwaysAvailable);
                        }
                        ChannelSettingsActivity.this.allowCommentsSwitch.setChecked(channelInfo.commentsEnabled);
                        ChannelSettingsActivity.this.approveCommentsSwitch.setChecked(channelInfo.approveComments);
                        if (channelInfo.isPrivate) {
                            // A private channel's searchable switch is forced off and disabled. If
                            // the stored channel says searchable is true, the back-press
                            // comparison then finds a difference and sends searchable=false.
                            ChannelSettingsActivity.this.searchableSwitch.setEnabled(false);
                            ChannelSettingsActivity.this.searchableSwitch.setChecked(false);
                        } else {
                            ChannelSettingsActivity.this.searchableSwitch.setChecked(channelInfo.searchable);
                        }
                    }
                    // The switch is the inverse of the stored flag: hideActivitiesInUpdates=true
                    // leaves it unchecked.
                    ChannelSettingsActivity.this.includeActivitiesSwitch.setChecked(!channelInfo.hideActivitiesInUpdates);
                    // Set last, so an exception in any step above is logged and leaves loaded
                    // false, and in that case back press sends nothing.
                    ChannelSettingsActivity.this.loaded = true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_settings);
        this.channelUri = getChannelUri();
        this.scheduleLayout = (RelativeLayout) findViewById(R.id.chat_schedule);
        this.hoursText = (TextView) findViewById(R.id.chat_hours);
        this.allowChatSwitch = (SwitchCompat) findViewById(R.id.allow_bbm_chats);
        this.allowCommentsSwitch = (SwitchCompat) findViewById(R.id.allow_bbm_comments);
        this.approveCommentsSwitch = (SwitchCompat) findViewById(R.id.approve_bbm_comments);
        this.searchableSwitch = (SwitchCompat) findViewById(R.id.searchable_channel);
        this.includeActivitiesSwitch = (SwitchCompat) findViewById(R.id.include_activities_in_updates);
        this.allowChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChannelSettingsActivity.this.onAllowChatClicked(buttonView);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.channel_settings, Boolean.valueOf(true)));
        this.toolbarHelper = new ToolbarStyler(this, toolbar);
        this.toolbarHelper.applyToolbarTheme();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without a completed load the switches still hold their layout defaults, and comparing
        // those with the channel would send values the user never chose.
        if (this.loaded) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    // Returns false while the channel's existence is MAYBE, meaning the condition
                    // is not yet met; otherwise it compares, sends whatever differs and returns
                    // true.
                    boolean onBackPressed = true;
                    Channel channelInfo = (Channel) ChannelSettingsActivity.this.channelValue.get();
                    if (channelInfo.exists == TriState.MAYBE) {
                        onBackPressed = false;
                    } else {
                        // Only the settings that differ from the stored channel are sent
                        JSONObject channelJSON = new JSONObject();
                        try {
                            if (channelInfo.isOwner) {
                                if (ChannelSettingsActivity.this.allowChatSwitch.isChecked() != ChannelUtil.isChatEnabled(channelInfo.chatSetting)) {
                                    channelJSON.put("chatEnabled", ChannelSettingsActivity.this.allowChatSwitch.isChecked());
                                }
                                if (ChannelSettingsActivity.this.alwaysAvailable != channelInfo.alwaysAvailable) {
                                    channelJSON.put("officeHoursAlwaysAvailable", ChannelSettingsActivity.this.alwaysAvailable);
                                }
                                // The schedule is sent only when chat is on, the channel is not
                                // always available and the serialized arrays differ. The stored
                                // schedules are reparsed and then serialized so both sides go
                                // through JSONArray.toString. The device's default timezone ID is
                                // sent with them.
                                if (ChannelSettingsActivity.this.allowChatSwitch.isChecked() && !ChannelSettingsActivity.this.alwaysAvailable && ChannelSettingsActivity.this.officeHours.toString().compareTo(new JSONArray(channelInfo.schedules).toString()) != 0) {
                                    channelJSON.put("officeHours", ChannelSettingsActivity.this.officeHours);
                                    channelJSON.put("officeHoursTimezone", TimeZone.getDefault().getID());
                                    if (!channelJSON.has("officeHoursAlwaysAvailable")) {
                                        channelJSON.put("officeHoursAlwaysAvailable", ChannelSettingsActivity.this.alwaysAvailable);
                                    }
                                }
                                if (ChannelSettingsActivity.this.allowCommentsSwitch.isChecked() != channelInfo.commentsEnabled) {
                                    channelJSON.put("commentsEnabled", ChannelSettingsActivity.this.allowCommentsSwitch.isChecked());
                                }
                                if (ChannelSettingsActivity.this.approveCommentsSwitch.isChecked() != channelInfo.approveComments) {
                                    channelJSON.put("approveComments", ChannelSettingsActivity.this.approveCommentsSwitch.isChecked());
                                }
                                if (ChannelSettingsActivity.this.searchableSwitch.isChecked() != channelInfo.searchable) {
                                    channelJSON.put("searchable", ChannelSettingsActivity.this.searchableSwitch.isChecked());
                                }
                                // The URI is added only when at least one owner setting differs,
                                // and then sent as a one-element list change of type "channel".
                                if (channelJSON.length() > 0) {
                                    channelJSON.put("uri", channelInfo.uri);
                                    List<JSONObject> channels = new LinkedList<>();
                                    channels.add(channelJSON);
                                    ChannelSettingsActivity.this.channelService.sendRequest(DefaultModel.requestListChange(channels, "channel"));
                                }
                            }
                            // Checked for owners and non-owners alike and sent by its own request.
                            // Example: switch unchecked and stored hide=false gives true != false,
                            // so hide=true is sent.
                            if (!ChannelSettingsActivity.this.includeActivitiesSwitch.isChecked() != channelInfo.hideActivitiesInUpdates) {
                                ChannelSettingsActivity.this.channelService.sendRequest(DefaultModel.channelHideUpdate(channelInfo.uri, !ChannelSettingsActivity.this.includeActivitiesSwitch.isChecked()));
                            }
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                    }
                    return onBackPressed;
                }
            });
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches onViewSchedule. The result code is RESULT_FIRST_USER, not
        // RESULT_OK. If the schedule fails to parse, the old officeHours is kept, but
        // alwaysAvailable has already been updated.
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            String scheduleJSON = data.getStringExtra("officeHours");
            // Falls back to false when the result carries no alwaysAvailable extra.
            setAlwaysAvailable(data.getBooleanExtra("alwaysAvailable", false));
            try {
                this.officeHours = new JSONArray(scheduleJSON);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshTask.start();
    }

    @Override
    public void onPause() {
        this.refreshTask.stop();
        super.onPause();
    }

    /**
     * v must be a SwitchCompat, since its checked state decides whether the schedule row is shown.
     */
    public void onAllowChatClicked(View v) {
        setScheduleVisible(((SwitchCompat) v).isChecked());
    }

    public void onViewSchedule(View v) {
        // Passes the current schedule and flag to the office-hours screen; its answer comes back
        // through onActivityResult under request code 1.
        Intent viewScheduleIntent = new Intent(this, ChannelOfficeHoursSettingsActivity.class);
        viewScheduleIntent.putExtra("officeHours", this.officeHours.toString());
        viewScheduleIntent.putExtra("alwaysAvailable", this.alwaysAvailable);
        startActivityForResult(viewScheduleIntent, 1);
    }

    private void setScheduleVisible(boolean visible) {
        this.scheduleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAlwaysAvailable(boolean alwaysAvailable) {
        this.alwaysAvailable = alwaysAvailable;
        // The hours label shows either the always-available text or the view-schedule prompt,
        // matching the flag just stored.
        this.hoursText.setText(alwaysAvailable ? R.string.channel_chat_schedule_always_available : R.string.channel_chat_view_schedule);
    }

    @Override
    public final void finishActivity() throws ObservableException {
        super.finishActivity();
        // Stopping the monitor and clearing loaded means a later onBackPressed on this instance no
        // longer starts the save.
        this.refreshTask.stop();
        this.loaded = false;
    }
}
