/*
 * Tap-to-invite screen that checks NFC each time it resumes and holds a preference fixed while it
 * is in front. onResume saves the stored add_contact_on_tap value, forces it to true, and shows a
 * dialog if the device has no NFC adapter or NFC is off. onPause writes the saved value back. The
 * dialog either closes the screen or opens the system NFC settings.
 */
package com.norvanor.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.voice.VolumeStreamController;

public class TapToInviteActivity extends BaliWatchedActivity {

    SafeValidator messageEngine;

    private boolean addContactOnTap = true;

    private ToolbarStyler toolbarHelper = null;

    /**
     * Registers the activity module and the volume stream controller at construction, before any
     * lifecycle method runs.
     */
    public TapToInviteActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_tap_to_invite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.tapToInvite));
    }

    @Override
    public void onResume() {
        // Read before the forced write below, so that the user's value is what onPause restores.
        // The value is true if it was never set.
        this.addContactOnTap = Alaskaki.getDefaultPreferences().getBoolean("add_contact_on_tap", true);

        Alaskaki.getDefaultPreferences().edit().putBoolean("add_contact_on_tap", true).apply();

        NfcAdapter adapter = ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter();

        // A null adapter means the device has no NFC hardware, and a disabled one means NFC is
        // off. Either way the dialog appears on every resume, so returning from settings with NFC
        // still off shows it again.
        if (adapter == null || adapter.isEnabled() == false) {
            InfoDialog infoDialog = InfoDialog.newInstance(true);
            InfoDialog configuredDialog = infoDialog.setTitle(R.string.activity_tap_to_invite_dialog_title)
                    .setFirstInfo(R.string.activity_tap_to_invite_dialog_info)
                    .setNegativeText(R.string.activity_tap_to_invite_dialog_no)
                    .setPositiveText(R.string.activity_tap_to_invite_dialog_yes);

            configuredDialog.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("NFC State dialog LeftButton Clicked", TapToInviteActivity.class);
                    dialog.dismiss();

                    // Declining finishes the activity instead of leaving it open without NFC.
                    TapToInviteActivity.this.finish();
                }
            };

            configuredDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("NFC State dialog RigthButton Clicked", TapToInviteActivity.class);

                    dialog.dismiss();
                    // If no activity handles the NFC settings action, the failure is only logged
                    // and the screen stays open.
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(e);
                    }
                }
            };
            infoDialog.showDialog(this);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Restores the value read in onResume, undoing the forced true.
        Alaskaki.getDefaultPreferences().edit().putBoolean("add_contact_on_tap", this.addContactOnTap).apply();

        super.onPause();
    }
}
