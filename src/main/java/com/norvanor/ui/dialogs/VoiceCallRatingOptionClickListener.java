/*
 * Handles a tap in the rating list. The tapped index is checked against options, and onRate is
 * called only for an in-range RatingOption with a non-null action. Every tap then cancels the
 * dialog. The adapter's cancel row has index options.size(), so it fails the check and only
 * cancels.
 */
package com.norvanor.ui.dialogs;

import android.content.DialogInterface;

import java.util.List;

public final class VoiceCallRatingOptionClickListener implements DialogInterface.OnClickListener {
    final VoiceCallRatingDialog ratingDialog;
    final List options;

    public VoiceCallRatingOptionClickListener(VoiceCallRatingDialog ratingDialog, List options) {
        this.ratingDialog = ratingDialog;
        this.options = options;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        VoiceCallRatingDialog.RatingOption option = null;
        if (which >= 0 && which < this.options.size()) {
            option = (VoiceCallRatingDialog.RatingOption) this.options.get(which);
        }
        if (!(option == null || option.action == null)) {
            option.action.onRate();
        }
        // cancel, unlike dismiss, also notifies any cancel listener before closing.
        dialogInterface.cancel();
    }
}
