package com.norvanor.ui.dialogs;

import android.content.DialogInterface;

public final class SystemMessageDialogs$2 implements DialogInterface.OnClickListener {
    /**
     * Closes the dialog for any button. The id is ignored.
     */
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
