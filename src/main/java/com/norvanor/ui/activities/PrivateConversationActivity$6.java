package com.norvanor.ui.activities;

import android.content.DialogInterface;

final class PrivateConversationActivity$6 implements DialogInterface.OnClickListener {
    final PrivateConversationActivity this$0;
    final String val$text;

    PrivateConversationActivity$6(PrivateConversationActivity this$0, String str) {
        this.this$0 = this$0;
        this.val$text = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button acts and passes the first 2000 characters of the text. Every
        // other button does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.this$0.sendMessage(this.val$text.substring(0, 2000), false);
                return;
            default:
                return;
        }
    }
}
