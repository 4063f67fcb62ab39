package com.norvanor.ui.activities;

import android.content.DialogInterface;

/**
 * Skip button of the share offer. It finishes with result 91 without posting anything.
 */
final class CustomPinSubscriptionActivity$9 implements DialogInterface.OnClickListener {
    final CustomPinSubscriptionActivity activity;

    CustomPinSubscriptionActivity$9(CustomPinSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface v, int flags) {
        v.dismiss();
        activity.finishWithResult(91);
    }
}
