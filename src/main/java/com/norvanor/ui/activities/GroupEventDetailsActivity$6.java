package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

/**
 * "Discard" button of the discard dialog. It dismisses, then finishes the activity, dropping
 * unsaved edits.
 */
final class GroupEventDetailsActivity$6 implements DialogInterface.OnClickListener {
    final GroupEventDetailsActivity activity;

    GroupEventDetailsActivity$6(GroupEventDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        Logger.logGesture("Discard Changes dialog negative Button Clicked", GroupEventDetailsActivity.class);
        paramDialogInterface.dismiss();
        activity.finish();
    }
}
