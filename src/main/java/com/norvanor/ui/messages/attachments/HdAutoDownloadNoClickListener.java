/*
 * Dismisses the binder's auto-download prompt dialog without changing the setting; the prompt flag
 * saved before showing stays set.
 */
package com.norvanor.ui.messages.attachments;

import android.content.DialogInterface;

final class HdAutoDownloadNoClickListener implements DialogInterface.OnClickListener {
    final HdRequestBinder binder;

    HdAutoDownloadNoClickListener(HdRequestBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        binder.dialog.dismiss();
    }
}
