/*
 * Turns on automatic large-picture downloads through the static BbmdsModel setting, then dismisses
 * the prompt dialog that HdRequestAcceptClickListener stored in the binder.
 */
package com.norvanor.ui.messages.attachments;

import android.content.DialogInterface;

import com.norvanor.chat.BbmdsModel;

final class HdAutoDownloadYesClickListener implements DialogInterface.OnClickListener {
    final HdRequestBinder binder;

    HdAutoDownloadYesClickListener(HdRequestBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BbmdsModel.setAutoLargePictures(true);
        binder.dialog.dismiss();
    }
}
