/*
 * Handles the share-to-feed dialog's OK button: it dismisses the dialog, sends a personal message
 * broadcast request carrying the text the activity prepared, then finishes the activity with
 * result 90.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;

final class CustomPinShareClickListener implements DialogInterface.OnClickListener {
    final CustomPinSubscriptionActivity activity;

    final String feedItemText;

    CustomPinShareClickListener(CustomPinSubscriptionActivity activity, String feedItemText) {
        this.activity = activity;
        this.feedItemText = feedItemText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.personalMessageBroadcast(feedItemText));
        // 90 is the same result onCreate sets by default, so accepting the share ends the activity
        // the same way as an ordinary exit.
        activity.finishWithResult(90);
    }
}
