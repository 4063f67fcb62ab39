/*
 * Treats back on the dialog as a choice: it saves the rate setting with true and this id,
 * dismisses the dialog and consumes the key; other keys return false.
 */
package com.norvanor.ui.activities

import android.content.DialogInterface
import android.view.KeyEvent

internal class BackKeyListener(private val activity: MainActivity, private val id: Long) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.saveRateNotificationSetting(true, id)
            dialog!!.dismiss()
            return true
        }
        return false
    }
}
