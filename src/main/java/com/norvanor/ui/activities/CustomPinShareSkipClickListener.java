/*
 * Skip button of the share-to-feed dialog: it dismisses the dialog and finishes the activity with
 * result 91, the same code the toolbar's negative button uses.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

final class CustomPinShareSkipClickListener implements DialogInterface.OnClickListener {
    final CustomPinSubscriptionActivity activity;

    CustomPinShareSkipClickListener(CustomPinSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishWithResult(91);
    }
}
