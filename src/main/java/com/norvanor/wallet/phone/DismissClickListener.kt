/*
 * Dialog button listener that only dismisses the dialog whose button was clicked, shared as one
 * stateless object.
 */
package com.norvanor.wallet.phone

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
