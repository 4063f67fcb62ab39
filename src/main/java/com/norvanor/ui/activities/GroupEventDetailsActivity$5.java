package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

/**
 * "Edit" button of the discard dialog. It only dismisses, so the editor stays open.
 */
final class GroupEventDetailsActivity$5 implements DialogInterface.OnClickListener {
    final GroupEventDetailsActivity activity;

    GroupEventDetailsActivity$5(GroupEventDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        Logger.logGesture("Discard Changes dialog positive Button Clicked", GroupEventDetailsActivity.class);
        paramDialogInterface.dismiss();
    }
}
