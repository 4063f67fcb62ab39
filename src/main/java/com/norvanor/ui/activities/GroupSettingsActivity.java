/*
 * Shows a group's settings screen: whether the group's chat messages appear in the message app,
 * whether non-admins may invite, and the admin-status controls. onCreate binds the views and their
 * listeners. The lifecycleTask monitor is started in onResume and stopped in onPause, together
 * with the toolbar's groupRefresher. When it runs, it reads the group model and switches between
 * the admin and non-admin layouts. Each toggle sends a one-element "group" list-change request
 * keyed by groupUri, but only when the new state differs from the model. The buttons open the
 * admin edit, password or password-validation screens, passing the group under the "groupUri"
 * extra.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.TriState;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupSettingsActivity extends BaliGroupActivity {
    SafeValidator messageStore;
    private GroupSettings groupInfo;
    private SettingCompoundButton chatNotificationsToggle;
    private SettingCompoundButton membersInviteToggle;
    private TextView adminStatusText;
    private TextView learnMoreText;
    private TextView notAdminText;
    private TextView adminEditText;
    private TextView adminPasswordText;
    private Button adminEditButton;
    private Button adminPasswordButton;
    private View adminPasswordDivider;
    private View adminSettingDivider;
    private GroupsMainToolbar toolbar;
    private ToolbarStyler toolbarHelper = null;

    /**
     * The monitor runs evaluate between start in onResume and stop in onPause. evaluate reassigns
     * groupInfo each time, and the chat-notifications listener compares against that field.
     */
    final ObservableMonitor lifecycleTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            GroupSettingsActivity.this.groupInfo = Alaskaki.getUiModels().getGroup(GroupSettingsActivity.this.groupUri);
            // Only a visibility of YES updates the screen; any other TriState value leaves every
            // view as it was.
            if (GroupSettingsActivity.this.groupInfo.visibility == TriState.YES) {
                // The toggle is bound in onCreate; the check skips it if evaluation happens before
                // binding.
                if (GroupSettingsActivity.this.chatNotificationsToggle != null) {
                    // The value comes from the model. If setting it fires the change listener,
                    // that listener sees no difference from groupInfo and sends no request.
                    GroupSettingsActivity.this.chatNotificationsToggle.setChecked(GroupSettingsActivity.this.groupInfo.showChatMessagesInMessageApp);
                }
                GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(GroupSettingsActivity.this.groupUri);
                if (groupSettings.isAdmin) {
                    // The admin branch shows the admin controls and the else branch hides them.
                    GroupSettingsActivity.this.adminPasswordDivider.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.adminSettingDivider.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.adminStatusText.setText(R.string.group_settings_is_admin_blurb);
                    GroupSettingsActivity.this.notAdminText.setVisibility(View.GONE);
                    GroupSettingsActivity.this.adminEditButton.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.adminPasswordButton.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.adminEditText.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.adminPasswordText.setVisibility(View.VISIBLE);
                    GroupSettingsActivity.this.membersInviteToggle.setVisibility(View.VISIBLE);
                    // The count text is shown only in the admin branch, next to the edit button.
                    TextView countText = GroupSettingsActivity.this.adminEditText;
                    Resources resources = GroupSettingsActivity.this.getResources();
                    Object[] formatArgs = new Object[1];
                    int adminCount = 0;
                    // Count the members of the group who are administrators
                    for (ActiveMember member : (List<ActiveMember>) (List) Alaskaki.getUiModels().queryGroupMembers(GroupSettingsActivity.this.groupUri).get()) {
                        // Each member with the admin flag adds one. For example, members flagged
                        // true, false, true give 2.
                        adminCount = member.admin ? adminCount + 1 : adminCount;
                    }
                    // The count fills the single placeholder of group_settings_administrators_num,
                    // for example 2 administrators.
                    formatArgs[0] = Integer.valueOf(adminCount);
                    countText.setText(resources.getString(R.string.group_settings_administrators_num, formatArgs));
                    // When a password can already be used to request admin, the label becomes the
                    // edit text. The click still opens GroupAdminPasswordActivity either way.
                    if (groupSettings.canRequestAdminByPassword) {
                        GroupSettingsActivity.this.adminPasswordButton.setText(R.string.groups_settings_edit);
                    }
                    GroupSettingsActivity.this.membersInviteToggle.setVisibility(View.VISIBLE);
                    // The invite toggle is set from a fresh model lookup of allowNonAdminToInvite.
                    // Its listener compares against the same field, so this set sends no request.
                    boolean allowNonAdminToInvite = Alaskaki.getUiModels().getGroup(GroupSettingsActivity.this.groupUri).allowNonAdminToInvite;
                    GroupSettingsActivity.this.membersInviteToggle.setChecked(allowNonAdminToInvite);
                    // A view holds one click listener. Setting it here replaces any
                    // validate-password listener set earlier by the non-admin branch, for instance
                    // after the user becomes admin.
                    GroupSettingsActivity.this.adminPasswordButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Logger.logGesture("createButton Clicked", GroupSettingsActivity.class);
                            Intent intent = new Intent(GroupSettingsActivity.this, GroupAdminPasswordActivity.class);
                            intent.putExtra("groupUri", GroupSettingsActivity.this.groupUri);
                            GroupSettingsActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    GroupSettingsActivity.this.adminPasswordDivider.setVisibility(View.GONE);
                    GroupSettingsActivity.this.adminSettingDivider.setVisibility(View.GONE);
                    GroupSettingsActivity.this.adminStatusText.setText(R.string.group_settings_not_admin_blurb);
                    GroupSettingsActivity.this.notAdminText.setVisibility(View.VISIBLE);
                    // A non-admin can be offered the enter-password button, which opens the
                    // validation screen; otherwise both password views are hidden.
                    if (groupSettings.canRequestAdminByPassword) {
                        GroupSettingsActivity.this.notAdminText.setText(R.string.group_settings_not_admin_blurb3);
                        GroupSettingsActivity.this.adminPasswordButton.setVisibility(View.VISIBLE);
                        GroupSettingsActivity.this.adminPasswordText.setVisibility(View.VISIBLE);
                        GroupSettingsActivity.this.adminPasswordButton.setText(R.string.group_settings_password_enter);
                        // This replaces any admin-branch listener, so the same button opens the
                        // validation screen while the user is not an admin.
                        GroupSettingsActivity.this.adminPasswordButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                Logger.logGesture("createButton Clicked", GroupSettingsActivity.class);
                                Intent intent = new Intent(GroupSettingsActivity.this, GroupAdminValidatePasswordActivity.class);
                                intent.putExtra("groupUri", GroupSettingsActivity.this.groupUri);
                                GroupSettingsActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        GroupSettingsActivity.this.notAdminText.setText(R.string.group_settings_not_admin_blurb2);
                        GroupSettingsActivity.this.adminPasswordButton.setVisibility(View.GONE);
                        GroupSettingsActivity.this.adminPasswordText.setVisibility(View.GONE);
                    }
                    // Both non-admin cases hide the admin-only edit controls and the invite
                    // toggle.
                    GroupSettingsActivity.this.adminEditButton.setVisibility(View.GONE);
                    GroupSettingsActivity.this.adminEditText.setVisibility(View.GONE);
                    GroupSettingsActivity.this.membersInviteToggle.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_group_settings);
        // The listener sends a request only when isChecked differs from
        // groupInfo.showChatMessagesInMessageApp. A state set from the model therefore produces no
        // request.
        this.chatNotificationsToggle = SettingCompoundButton.bind(this, R.id.allow_chat_notifications, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked != GroupSettingsActivity.this.groupInfo.showChatMessagesInMessageApp) {
                    JSONObject change = new JSONObject();
                    List<JSONObject> changes = new LinkedList<>();
                    try {
                        changes.clear();
                        // The change object is {"uri": groupUri,
                        // "showThisGroupsChatMessagesInTheMessageApp": isChecked}. It is wrapped
                        // as a one-element list and sent as a "group" list change.
                        changes.add(change.put("uri", GroupSettingsActivity.this.groupUri).put("showThisGroupsChatMessagesInTheMessageApp", isChecked));
                        Alaskaki.getAppModel();
                        Alaskaki.getUiModels().sendRequest(DefaultGroupListener.requestListChange(changes, "group"));
                    } catch (JSONException e) {
                        Logger.logJson(e);
                    }
                }
            }
        });
        this.membersInviteToggle = SettingCompoundButton.bind(this, R.id.allow_members_invite, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unlike the chat toggle, this compares against a fresh model lookup rather than
                // groupInfo.
                if (isChecked != Alaskaki.getUiModels().getGroup(GroupSettingsActivity.this.groupUri).allowNonAdminToInvite) {
                    try {
                        JSONObject change = new JSONObject();
                        List<JSONObject> changes = new LinkedList<>();
                        changes.clear();
                        // The request body is {"uri": groupUri, "allowNonAdminToInvite":
                        // isChecked}, sent as a one-element "group" list change.
                        changes.add(change.put("uri", GroupSettingsActivity.this.groupUri).put("allowNonAdminToInvite", isChecked));
                        Alaskaki.getAppModel();
                        Alaskaki.getUiModels().sendRequest(DefaultGroupListener.requestListChange(changes, "group"));
                    } catch (JSONException e) {
                        Logger.logJson(e);
                    }
                }
            }
        });
        // These lookups must follow setContentView. evaluate writes to all of these views without
        // null checks, so they must be bound before onResume starts the monitor.
        this.adminStatusText = (TextView) findViewById(R.id.group_settings_is_admin);
        this.learnMoreText = (TextView) findViewById(R.id.group_settings_learnmore);
        this.notAdminText = (TextView) findViewById(R.id.group_settings_not_admin);
        this.adminEditText = (TextView) findViewById(R.id.admin_edit_text);
        this.adminPasswordText = (TextView) findViewById(R.id.admin_password_text);
        this.adminEditButton = (Button) findViewById(R.id.admin_edit_button);
        this.adminPasswordButton = (Button) findViewById(R.id.admin_password_button);
        this.adminPasswordDivider = findViewById(R.id.admin_password_setting_divider);
        this.adminSettingDivider = findViewById(R.id.admin_setting_divider);
        this.toolbar = (GroupsMainToolbar) findViewById(R.id.main_toolbar);
        // The toolbar is styled, titled and given groupUri. Its groupRefresher is started and
        // stopped alongside lifecycleTask.
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyGroupsToolbarStyle(this.toolbar);
        setupToolbarWithTitle(this.toolbar, getResources().getString(R.string.group_settings_title));
        this.toolbar.setGroupUri(this.groupUri);
        this.learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("learnMoreLink Clicked", GroupSettingsActivity.class);
                // The message is the intro text, a blank line, then each admin action as a dash
                // item. For actions A and B this gives "intro\n\n- A\n- B\n".
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(GroupSettingsActivity.this.getResources().getString(R.string.group_admin_text));
                stringBuilder.append("\n\n");
                for (String action : GroupSettingsActivity.this.getResources().getStringArray(R.array.group_admin_actions_list)) {
                    stringBuilder.append("- ");
                    stringBuilder.append(action);
                    stringBuilder.append("\n");
                }
                // The dialog's only button is OK, which just dismisses it; nothing is changed.
                new AlertDialog.Builder(GroupSettingsActivity.this, R.style.BBMAppTheme_dialog).setTitle(GroupSettingsActivity.this.getResources().getString(R.string.group_admin_about)).setIcon(R.drawable.ic_admin_key).setMessage(stringBuilder.toString()).setPositiveButton(GroupSettingsActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        // The edit button is visible only in the admin branch of evaluate.
        this.adminEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("editButton Clicked", GroupSettingsActivity.class);
                Intent intent = new Intent(GroupSettingsActivity.this, GroupAdminEditActivity.class);
                intent.putExtra("groupUri", GroupSettingsActivity.this.groupUri);
                GroupSettingsActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both monitors run only while the screen is in the foreground; onPause stops them in the
        // same order.
        this.lifecycleTask.start();
        this.toolbar.groupRefresher.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.lifecycleTask.stop();
        this.toolbar.groupRefresher.stop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The null check and reset make sure the toolbar's views are released once and not touched
        // after destruction.
        if (this.toolbar != null) {
            this.toolbar.releaseViews();
            this.toolbar = null;
        }
    }
}
