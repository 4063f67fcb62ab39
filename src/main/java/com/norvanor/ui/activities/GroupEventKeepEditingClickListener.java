/*
 * Handles the keep-editing choice in that same dialog. It logs the tap and only dismisses the
 * dialog, leaving the activity and its unsaved form as they are.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

final class GroupEventKeepEditingClickListener implements DialogInterface.OnClickListener {
    final GroupEventDetailsActivity activity;

    GroupEventKeepEditingClickListener(GroupEventDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.logGesture("Discard Changes dialog positive Button Clicked", GroupEventDetailsActivity.class);
        dialog.dismiss();
    }
}
