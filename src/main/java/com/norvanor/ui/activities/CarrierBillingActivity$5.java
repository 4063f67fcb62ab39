/*
 * Dialog listener for OK on the unexpected-error dialog; like the Cancel listener, it logs the
 * tap, dismisses the dialog and ends the activity through finishWithResult.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

final class CarrierBillingActivity$5 implements DialogInterface.OnClickListener {
    final CarrierBillingActivity activity;

    CarrierBillingActivity$5(CarrierBillingActivity carrierBillingActivity) {
        this.activity = carrierBillingActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Logger.logGesture("Ok Button clicked", CarrierBillingActivity.class);
        dialog.dismiss();
        this.activity.finishWithResult();
    }
}
