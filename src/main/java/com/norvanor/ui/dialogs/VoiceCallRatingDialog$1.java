package com.norvanor.ui.dialogs;

import android.content.DialogInterface;

import java.util.List;

public final class VoiceCallRatingDialog$1 implements DialogInterface.OnClickListener {
    final VoiceCallRatingDialog this$0;
    final List val$options;

    public VoiceCallRatingDialog$1(VoiceCallRatingDialog voiceCallRatingDialog, List list) {
        this.this$0 = voiceCallRatingDialog;
        this.val$options = list;
    }

    /**
     * Index options.size() is the cancel row. Nothing matches it, so that click only cancels the
     * dialog.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        VoiceCallRatingDialog.RatingOption option = null;
        if (which >= 0 && which < this.val$options.size()) {
            option = (VoiceCallRatingDialog.RatingOption) this.val$options.get(which);
        }
        if (!(option == null || option.action == null)) {
            option.action.onRate();
        }
        // Every row ends with cancel, not dismiss, after any action has run.
        dialogInterface.cancel();
    }
}
