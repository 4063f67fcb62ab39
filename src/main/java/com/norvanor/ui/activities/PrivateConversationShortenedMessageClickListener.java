/*
 * Dialog handler that sends the stored text through the activity when the positive button is
 * chosen, cut down to its first 2000 characters. Every other button does nothing.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;

final class PrivateConversationShortenedMessageClickListener implements DialogInterface.OnClickListener {
    final PrivateConversationActivity activity;
    final String text;

    PrivateConversationShortenedMessageClickListener(PrivateConversationActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // For example, with a 2500-character text, characters 0 to 1999 are sent and the
                // last 500 are dropped.
                this.activity.sendMessage(this.text.substring(0, 2000), false);
                return;
            default:
                return;
        }
    }
}
