/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog.
 */
package com.norvanor.util;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
