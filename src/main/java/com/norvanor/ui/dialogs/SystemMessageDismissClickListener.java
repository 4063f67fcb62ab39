/*
 * Dismisses the dialog on any button click, whatever button id is passed.
 */
package com.norvanor.ui.dialogs;

import android.content.DialogInterface;

public final class SystemMessageDismissClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
