/*
 * Dialog listener for Continue on the failed-purchase dialog: it logs the tap, dismisses the
 * dialog and finishes the activity with result 1000, attaching bangoResult when present. It skips
 * finishWithResult, so the 1001/1002 choice is never made here.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvanor.log.Logger;

final class CarrierBillingActivity$4 implements DialogInterface.OnClickListener {
    final CarrierBillingActivity activity;

    CarrierBillingActivity$4(CarrierBillingActivity carrierBillingActivity) {
        this.activity = carrierBillingActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Logger.logGesture("Continue Button clicked", CarrierBillingActivity.class);
        dialog.dismiss();
        Intent data = new Intent();
        if (this.activity.bangoResult != null) {
            data.putExtra("bangoResult", this.activity.bangoResult);
        }
        this.activity.setResult(1000, data);
        this.activity.finish();
    }
}
