package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

final class PrivateConversationActivity$44 implements DialogInterface.OnClickListener {
    final PrivateConversationActivity this$0;

    PrivateConversationActivity$44(PrivateConversationActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Logger.info("right button clicked", PrivateConversationActivity.class);
        // The dialog is dismissed first. The activity step then runs whatever button index
        // arrives.
        dialogInterface.dismiss();
        this.this$0.endChat();
    }
}
