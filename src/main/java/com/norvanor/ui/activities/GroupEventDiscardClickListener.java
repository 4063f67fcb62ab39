/*
 * Handles the discard choice in the unsaved-changes dialog of GroupEventDetailsActivity. It logs
 * the tap, dismisses the dialog and finishes the activity given at construction, so the edits are
 * dropped.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

final class GroupEventDiscardClickListener implements DialogInterface.OnClickListener {
    final GroupEventDetailsActivity activity;

    GroupEventDiscardClickListener(GroupEventDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.logGesture("Discard Changes dialog negative Button Clicked", GroupEventDetailsActivity.class);
        dialog.dismiss();
        activity.finish();
    }
}
