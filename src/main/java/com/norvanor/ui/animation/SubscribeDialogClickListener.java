/*
 * Handles both buttons of the join dialog shown by ChannelSubscribeCallback. It dismisses the
 * dialog and, only for the positive button, sends the stored message through
 * DefaultModel.personalMessageBroadcast. It then calls the callback's onSubscribed whichever
 * button was pressed.
 */
package com.norvanor.ui.animation;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel.DefaultModel;

final class SubscribeDialogClickListener implements DialogInterface.OnClickListener {
    final ChannelSubscribeCallback callback;
    final String message;

    /**
     * Button listener for the join channel dialog.
     * @param message   message sent when the positive button is pressed
     */
    SubscribeDialogClickListener(ChannelSubscribeCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {
        dialog.dismiss();

        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            Alaskaki.getDataModel().sendRequest(DefaultModel.personalMessageBroadcast(this.message));
        }

        // This is reached for the negative button too, so skipping still completes the join.
        this.callback.onSubscribed();
    }
}
