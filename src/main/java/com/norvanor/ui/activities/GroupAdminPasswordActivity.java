/*
 * Lets a group administrator set a new admin password by typing it twice. The Save button starts
 * disabled and is enabled by a watcher on the first field once it holds at least minPasswordLength
 * characters; both fields are capped at 32 characters. On Save, an exact match between the fields
 * sends GroupAdminSetPassword for groupUri and closes the screen, and a mismatch shows a toast and
 * keeps the screen open. Cancel closes the screen without sending anything.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.UiUtils;

public class GroupAdminPasswordActivity extends BaliGroupActivity {

    /**
     * With 4, "abc" keeps Save disabled and "abcd" enables it; only the first field's length is
     * checked.
     */
    private final int minPasswordLength = 4;
    private ButtonToolbar buttonToolbar;
    private EditText passwordField;
    private EditText confirmField;
    /**
     * Taken from Alaskaki when the activity object is constructed, before onCreate runs.
     */
    private final GroupStore requestManager = Alaskaki.getUiModels();
    SafeValidator messageSource;

    private ToolbarStyler actionBarHelper = null;

    public GroupAdminPasswordActivity() {
        // Registered in the constructor so it is in place before onCreate calls
        // getActivityComponent().inject(this).
        register(new ActivityModule());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_admin_password);

        buttonToolbar = findViewById(R.id.button_toolbar);

        actionBarHelper = new ToolbarStyler(this, buttonToolbar);
        actionBarHelper.applyButtonToolbarStyle(buttonToolbar, false);
        buttonToolbar.setTitle(getResources().getString(R.string.group_settings_change));

        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.save));
        // Stays disabled until the password watcher below sees enough characters.
        buttonToolbar.setPositiveButtonEnabled(false);

        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar Negative Button Clicked", GroupAdminPasswordActivity.class);
                finish();
            }
        });

        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar Positive Button Clicked", GroupAdminPasswordActivity.class);
                // Plain String equality, so case and spaces must match exactly.
                if (confirmField.getText().toString().equals(passwordField.getText().toString())) {
                    final GroupStore uiModels = requestManager;
                    final String sessionUri = groupUri;
                    final String newPwd = passwordField.getText().toString();
                    // The screen closes right after sending, without waiting for any reply.
                    uiModels.sendRequest(new GroupService.Requests.GroupAdminSetPassword(sessionUri, newPwd));
                    finish();
                } else {

                    // The toast sits at the top, 100 px down; both fields keep their text so the
                    // user can correct them.
                    UiUtils.showToastAtPosition(GroupAdminPasswordActivity.this, getString(R.string.group_settings_password_nomatch), Gravity.TOP, 0, 100, Toast.LENGTH_LONG);
                }
            }
        });

        setupToolbarBack(buttonToolbar);

        // The click listeners above read these fields only when clicked, which happens after
        // onCreate has assigned them.
        passwordField = (EditText) findViewById(R.id.password_field);
        confirmField = (EditText) findViewById(R.id.password_confirm_field);

        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Logger.logGesture("password field afterTextChanged", GroupAdminPasswordActivity.class);
                // Only the first field is watched, so editing just the confirm field never changes
                // the button state.
                buttonToolbar.setPositiveButtonEnabled(passwordField.length() >= minPasswordLength);
            }
        });

        // Enforce string length limits
        MaxLengthTextWatcher.attach(passwordField, 32);
        MaxLengthTextWatcher.attach(confirmField, 32);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
