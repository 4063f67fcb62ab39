/*
 * Asks for the group's admin password and waits for the service's verdict before closing. Enter is
 * enabled for any non-empty input. Pressing it registers a ConsumerListener on the shared
 * connection and then sends GroupAdminRequestByPassword. The listener ignores every message type
 * except "groupAdminRequestByPasswordResponse"; on that message it unregisters itself and either
 * finishes the screen or shows an "incorrect" toast. pendingListener tracks the latest listener so
 * that each press replaces the previous one and onDestroy can unregister whatever is still
 * waiting.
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
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.util.UiUtils;

public class GroupAdminValidatePasswordActivity extends BaliGroupActivity {

    private ButtonToolbar buttonToolbar;
    private EditText passwordField;
    /**
     * The listener registered by the latest Enter press; null when no response is outstanding.
     */
    private ConsumerListener pendingListener;
    private final GroupStore requestManager = Alaskaki.getUiModels();

    public GroupAdminValidatePasswordActivity() {
        register(new ActivityModule());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_validate_password);

        buttonToolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        buttonToolbar.setTitle(getResources().getString(R.string.group_settings_password));

        buttonToolbar.setPositiveButtonLabel(getResources().getString(R.string.enter));
        buttonToolbar.setPositiveButtonEnabled(false);

        buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar Negative Button Clicked", GroupAdminValidatePasswordActivity.class);
                finish();
            }
        });

        buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar Positive Button Clicked", GroupAdminValidatePasswordActivity.class);

                // Add a consumer listener for messages
                final ConsumerListener groupListener = new ConsumerListener() {
                    @Override
                    public void onMessage(final ServiceLayerMessage message) {
                        // Other message types pass through untouched, and the listener stays
                        // registered until the matching response arrives.
                        if (message.type.equals("groupAdminRequestByPasswordResponse")) {
                            // Unregistering first means this listener handles at most one
                            // response.
                            requestManager.globalCache.connection.removeConsumer(this);
                            // Cleared only if it still points to this listener, so a newer
                            // listener from a later press is not forgotten.
                            if (pendingListener == this) {
                                pendingListener = null;
                            }
                            final boolean isAccepted = message.payload.optBoolean("isPasswordAccepted");
                            // On rejection the screen stays open with the typed text, so the user
                            // can retry.
                            if (isAccepted) {
                                finish();
                            } else {
                                UiUtils.showToastAtPosition(GroupAdminValidatePasswordActivity.this, getString(R.string.group_settings_password_incorrect), Gravity.TOP, 0, 100, Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onClosed() {
                    }
                };

                // Drops the previous listener so repeated presses never stack listeners; since all
                // responses share one type, the newest listener handles whichever response arrives
                // first.
                if (pendingListener != null) {
                    requestManager.globalCache.connection.removeConsumer(pendingListener);
                }
                pendingListener = groupListener;
                // Registered before the request is sent, so the response cannot arrive while no
                // listener is in place.
                requestManager.globalCache.connection.addConsumer(groupListener);
                final GroupStore uiModels = requestManager;
                final String sessionUri = groupUri;
                final String pwd = passwordField.getText().toString();
                uiModels.sendRequest(new GroupService.Requests.GroupAdminRequestByPassword(sessionUri, pwd));
            }
        });

        setupToolbarBack(buttonToolbar);

        passwordField = (EditText) findViewById(R.id.password_field);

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
                // Any non-empty input enables Enter; unlike the set-password screen, there is no
                // minimum length.
                buttonToolbar.setPositiveButtonEnabled(passwordField.length() > 0);
            }
        });

        // Enforce string length limits
        MaxLengthTextWatcher.attach(passwordField, 32);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters a listener that is still waiting, so a late response cannot call finish or
        // show a toast on a destroyed activity; this runs before super.onDestroy.
        if (pendingListener != null) {
            requestManager.globalCache.connection.removeConsumer(pendingListener);
            pendingListener = null;
        }
        super.onDestroy();
    }

}
