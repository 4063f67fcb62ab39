/*
 * Shows the contacts settings screen, with two toggles whose effect depends on runtime contact
 * permissions. Each toggle's listener asks for its permission through PermissionUtils with a
 * request code, 15 for reading and 26 for writing contacts. If the permission is not held, the
 * toggle is forced off; onRequestPermissionsResult turns it back on and saves the setting once the
 * grant arrives. The contact-upload toggle exists only when cloud mode is off, so its field can
 * stay null.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.contacts.ContactsSyncHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;

public final class SettingsContactsActivity extends BaliChildActivity {
    private ToolbarStyler toolbarController = null;
    private SettingCompoundButton contactUploadToggle;
    private SettingCompoundButton deviceSyncToggle;
    SafeValidator messageStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_contacts);
        getActivityComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.contacts));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();
        // Without READ_CONTACTS, upload is switched off each time the screen opens, before the
        // toggle reads its stored value.
        if (!PermissionUtils.hasPermission(this, "android.permission.READ_CONTACTS")) {
            Alaskaki.getInstance();
            Alaskaki.setIcebergUploadAllowed(false);
        }
        if (!Passphrases.isCloudEnabled()) {
            // The initial state comes from the preference key as spelled here and is false if the
            // key is absent.
            this.contactUploadToggle = SettingCompoundButton.bind(this, R.id.view_allow_contact_upload, Alaskaki.getDefaultPreferences().getBoolean("icerberg_upload_allowed", false), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.logGesture("allow contact upload onCheckedChanged", SettingsContactsActivity.class);
                    // A false return means the permission is not held yet. The toggle is reset and
                    // upload is saved as off; request code 15 lets onRequestPermissionsResult
                    // switch both on if the user grants it.
                    if (isChecked && !PermissionUtils.checkOrRequestPermission(SettingsContactsActivity.this, "android.permission.READ_CONTACTS", 15, R.string.rationale_read_contacts)) {
                        isChecked = false;
                        if (SettingsContactsActivity.this.contactUploadToggle != null) {
                            SettingsContactsActivity.this.contactUploadToggle.setChecked(false);
                        }
                    }
                    Alaskaki.getInstance();
                    Alaskaki.setIcebergUploadAllowed(isChecked);
                }
            });
            if (this.contactUploadToggle != null) {
                this.contactUploadToggle.setVisibility(View.VISIBLE);
            }
        }
        // Shown checked only when sync is enabled and WRITE_CONTACTS is held, so a revoked
        // permission displays as off even if sync is still enabled.
        this.deviceSyncToggle = SettingCompoundButton.bind(this, R.id.view_allow_device_contacts_sync, ContactsSyncHelper.isDeviceContactsSyncEnabled(this) && PermissionUtils.hasPermission(this, "android.permission.WRITE_CONTACTS"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logGesture("DeviceContactsSync changed " + isChecked, SettingsContactsActivity.class);
                // Same pattern as the upload toggle, using request code 26. The final isChecked is
                // always saved, so a pending request leaves sync off until the grant arrives.
                if (isChecked && !PermissionUtils.checkOrRequestPermission(SettingsContactsActivity.this, "android.permission.WRITE_CONTACTS", 26, R.string.rationale_read_contacts)) {
                    isChecked = false;
                    SettingsContactsActivity.this.deviceSyncToggle.setChecked(false);
                }
                ContactsSyncHelper.setDeviceContactsSyncEnabled(SettingsContactsActivity.this, isChecked);
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("SettingsActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled permission request delivers empty arrays. It is only logged, and both
        // toggles stay as their listeners left them.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else if (requestCode == 15) {
            // If every result is granted, the toggle and setting are set true and the method
            // returns. Any denial falls through to the denied explanation.
            if (PermissionUtils.allGranted(grantResults)) {
                if (this.contactUploadToggle != null) {
                    this.contactUploadToggle.setChecked(true);
                }
                Alaskaki.getInstance();
                Alaskaki.setIcebergUploadAllowed(true);
                return;
            }
            PermissionUtils.showPermissionDenied(this, "android.permission.READ_CONTACTS", R.string.rationale_read_contacts_denied);
        } else if (requestCode == 26) {
            if (PermissionUtils.allGranted(grantResults)) {
                this.deviceSyncToggle.setChecked(true);
                ContactsSyncHelper.setDeviceContactsSyncEnabled(this, true);
                return;
            }
            PermissionUtils.showPermissionDenied(this, "android.permission.WRITE_CONTACTS", R.string.rationale_read_contacts_denied);
        }
    }

    /**
     * Takes a View so it has the signature an android:onClick layout attribute needs. It opens the
     * blocked contacts list.
     */
    public final void onEditBlockedContactsClicked(View view) {
        startActivity(new Intent(this, BlockedContactsActivity.class));
    }
}
