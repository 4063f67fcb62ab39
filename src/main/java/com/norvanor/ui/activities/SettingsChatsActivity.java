/*
 * Shows the chat settings screen and ties each row either to a key in the default shared
 * preferences or to a call on Alaskaki.getDataModel(). The two keyboard toggles read and write
 * preferences directly. The keep-history toggle, the backup-now button and the clear-history
 * button all go through the data model. chatSettingsRefresher keeps the history toggle and the
 * backup button in step with the model; it is started in onResume and stopped in onPause, so it
 * runs only while the screen is resumed.
 */
package com.norvanor.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.UiUtils;

import java.util.List;

public final class SettingsChatsActivity extends BaliChildActivity {
    private ToolbarStyler toolbarController = null;
    private SharedPreferences preferences;
    private SettingCompoundButton mKeepChatHistory;
    private View backupNowButton;
    /**
     * Recomputes the history toggle and the backup button from the data model each time it
     * evaluates. Both views are null-checked because they come from onCreate and the layout may
     * lack them.
     */
    private final ObservableMonitor chatSettingsRefresher = new ObservableMonitor((byte) 0) {
        @Override
        final public void evaluate() {
            int canBackUp = 0;
            boolean chatHistoryEnabled = Alaskaki.getDataModel().hasBackup();
            if (SettingsChatsActivity.this.mKeepChatHistory != null) {
                // The toggle is bound unchecked in onCreate, so this call is what first shows the
                // stored keep-history state.
                SettingsChatsActivity.this.mKeepChatHistory.setChecked(Alaskaki.getDataModel().hasBackup());
            }
            // canBackUp becomes 1 only when history is kept and the backup list has at least one entry.
            if (chatHistoryEnabled && ((List) Alaskaki.getDataModel().observeConversation().get()).size() > 0) {
                canBackUp = 1;
            }
            if (SettingsChatsActivity.this.backupNowButton != null) {
                // Hidden once a backup was requested, or while history is not kept or nothing exists to back up
                SettingsChatsActivity.this.backupNowButton.setVisibility(SettingsChatsActivity.this.backupRequested ? View.GONE : canBackUp != 0 ? View.VISIBLE : View.GONE);
            }
        }
    };
    /**
     * Set when backup now is tapped and never cleared in this class. Once it is set, any later
     * evaluation hides the button for the rest of this activity instance.
     */
    boolean backupRequested;
    SafeValidator messageStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_settings_chats);
        getActivityComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.chats));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();
        // The same preferences object gives the keyboard toggles their initial state and is
        // written by their listeners.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.backupNowButton = findViewById(R.id.settings_backup_chat_history_now_button);
        if (this.backupNowButton != null) {
            this.backupNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The backup is requested without waiting for a reply. The button's visibility
                    // changes only on the monitor's next evaluation.
                    Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.DataBackupNow());
                    SettingsChatsActivity.this.backupRequested = true;
                }
            });
        }
        View mClearChatHistory = findViewById(R.id.settings_clear_chat_history_button);
        if (mClearChatHistory != null) {
            mClearChatHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsChatsActivity.this, R.style.BBMAppTheme_dialog);
                    // Cancel has no listener, so it only closes the dialog and nothing is sent.
                    builder.setTitle(R.string.settings_activity_deleting_chat_history_title).setMessage(R.string.settings_activity_deleting_chat_history_info).setNegativeButton(R.string.cancel_narrowbutton, null).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Logger.logGesture("onDeleteChatHistoryClicked Dialog RightButton Clicked", SettingsChatsActivity.class);
                            dialog.dismiss();
                            // The clear request goes out before the progress dialog appears. Both
                            // the dialog's dismissal and the toast run on a fixed 3000 ms timer,
                            // not on a reply to the request.
                            Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ClearMessageHistory());
                            final ProgressDialog progressDialog = ProgressDialog.show(SettingsChatsActivity.this, null, SettingsChatsActivity.this.getResources().getString(R.string.settings_activity_deleting_chat_history));
                            // new Handler() uses the looper of the calling thread, here the UI
                            // thread, so run() may safely touch the dialog and show a toast.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    progressDialog.dismiss();
                                    UiUtils.showToast(SettingsChatsActivity.this, SettingsChatsActivity.this.getString(R.string.settings_activity_chat_history_deleted));
                                }
                            }, 3000);
                        }
                    });
                    builder.create().show();
                }
            });
        }
        View chatFontSize = findViewById(R.id.settings_chatfontsize);
        if (chatFontSize != null) {
            chatFontSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SettingsChatsActivity.this.startActivity(new Intent(SettingsChatsActivity.this, ChatFontSettingsActivity.class));
                }
            });
        }

        // Unlike the other rows this one is not null-checked, so the layout must contain
        // settings_chat_background.
        findViewById(R.id.settings_chat_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingsChatsActivity.this.startActivity(new Intent(SettingsChatsActivity.this, ChatBackgroundSettingsActivity.class));
            }
        });

        // False when the key was never written. apply() updates the in-memory preferences at once
        // and writes to disk asynchronously.
        SettingCompoundButton.bind(this, R.id.view_hide_keyboard_on_enter_converstation, this.preferences.getBoolean("keyboard_always_show_on_enter_conversation", false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logGesture("hide Keyboard On Enter Conversation onCheckedChanged", SettingsChatsActivity.class);
                if (SettingsChatsActivity.this.preferences != null && !TextUtils.isEmpty("keyboard_always_show_on_enter_conversation")) {
                    SharedPreferences.Editor prefsEditor = SettingsChatsActivity.this.preferences.edit();
                    prefsEditor.putBoolean("keyboard_always_show_on_enter_conversation", isChecked);
                    prefsEditor.apply();
                }
            }
        });

        // Unlike the key above, this one defaults to true when absent.
        SettingCompoundButton.bind(this, R.id.view_enter_button_as_new_line, this.preferences.getBoolean("keyboard_enter_as_new_line", true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logGesture("keyboard enter as new line onCheckedChange", SettingsChatsActivity.class);
                if (SettingsChatsActivity.this.preferences != null && !TextUtils.isEmpty("keyboard_enter_as_new_line")) {
                    SharedPreferences.Editor prefsEditor = SettingsChatsActivity.this.preferences.edit();
                    prefsEditor.putBoolean("keyboard_enter_as_new_line", isChecked);
                    prefsEditor.apply();
                }
            }
        });

        // Checking the toggle only opens a confirm dialog: setDataBackup(true) is sent from
        // Continue alone. Unchecking it sends setDataBackup(false) at once.
        this.mKeepChatHistory = SettingCompoundButton.bind(this, R.id.view_chat_history, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsChatsActivity.this, R.style.BBMAppTheme_dialog);
                    builder.setTitle(R.string.settings_activity_save_chat_history).setMessage(R.string.settings_activity_chat_history_warning).setNegativeButton(R.string.cancel_narrowbutton, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Logger.logGesture("mKeepChatHistory Dialog LeftButton Clicked", SettingsChatsActivity.class);
                            // Reverts the toggle so it does not show history as kept when no
                            // setDataBackup(true) was sent.
                            SettingsChatsActivity.this.mKeepChatHistory.setChecked(false);
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Logger.logGesture("mKeepChatHistory Dialog RightButton Clicked", SettingsChatsActivity.class);
                            Alaskaki.getDataModel().setDataBackup(true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // Skips the unconditional disable below when the toggle was checked.
                    return;
                }
                Alaskaki.getDataModel().setDataBackup(false);
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Started after super.onResume so evaluations run only on a resumed activity.
        this.chatSettingsRefresher.start();
    }

    @Override
    public final void onPause() {
        // Stopped before super.onPause so no evaluation updates views after the screen leaves the
        // foreground.
        this.chatSettingsRefresher.stop();
        super.onPause();
    }
}
