/*
 * Confirms the chosen custom pin: it closes the confirmation dialog, puts the activity's toolbar
 * into its saving state, locks the pin field, and passes the pin to the data model.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.ui.dialogs.InfoDialog;

final class CustomPinConfirmClickListener implements DialogInterface.OnClickListener {
    final CustomPinSubscriptionActivity activity;

    final InfoDialog infoDialog;

    final String pin;

    CustomPinConfirmClickListener(CustomPinSubscriptionActivity activity, InfoDialog infoDialog, String pin) {
        this.activity = activity;
        this.infoDialog = infoDialog;
        this.pin = pin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        infoDialog.dismiss();
        // The activity's onMessage turns saving off for any setVanityPinResult reply, and
        // re-enables the field only when the result is not SUCCESS.
        activity.progressActionBar.setSaving(true);
        activity.pinEditText.setEnabled(false);
        Alaskaki.getDataModel().setCurrentChannel(pin);
    }
}
