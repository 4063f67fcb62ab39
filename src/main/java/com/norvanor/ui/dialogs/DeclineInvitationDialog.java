package com.norvanor.ui.dialogs;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;


/**
 * The bottom sheet offered when a received invitation is declined: ignore it, block the sender,
 * or report it as spam. The caller builds the sheet from dialog_decline_invitation and binds this
 * object to it; a tapped option is handed to the listener.
 */
public final class DeclineInvitationDialog {
    public final Context context;
    public OptionListener listener;
    public BottomSheetDialog bottomSheet;

    public interface OptionListener {
        void onOptionSelected(int index);
    }

    public static final class InvitationOption {
        public static final int IGNORE = 0;
        public static final int BLOCK = 1;
        public static final int MARK_SPAM = 2;
    }

    public DeclineInvitationDialog(Context context) {
        this.context = context;
    }

    final void onOptionClicked(int index) {
        if (this.listener != null) {
            this.listener.onOptionSelected(index);
        }
    }
}
