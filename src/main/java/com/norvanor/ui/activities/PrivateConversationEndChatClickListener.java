/*
 * Dialog button handler that logs the press, dismisses the dialog and then asks the owning
 * PrivateConversationActivity to end the chat, whichever button index it receives.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

import com.norvanor.log.Logger;

final class PrivateConversationEndChatClickListener implements DialogInterface.OnClickListener {
    final PrivateConversationActivity activity;

    PrivateConversationEndChatClickListener(PrivateConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Logger.info("right button clicked", PrivateConversationActivity.class);
        dialogInterface.dismiss();
        this.activity.endChat();
    }
}
