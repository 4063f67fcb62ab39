/*
 * Handles the button on the ongoing-notification explanation dialog. It stores
 * show_ongoing_notification_explanation as false in the default preferences, using apply, which
 * does not wait for the disk write. It then dismisses the held dialog if one is present.
 */
package com.norvanor.ui.activities

import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.norvanor.log.Logger
import com.norvanor.ui.dialogs.InfoDialog

internal class OngoingNotificationClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Logger.warn("handleShowOngoingNotificationExplanation Dialog Left Button Clicked", MainActivity::class.java)
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putBoolean("show_ongoing_notification_explanation", false)
        editor.apply()
        // The Optional is reset after dismissal, so a later click finds nothing to dismiss.
        if (activity.ongoingNotificationDialog.isPresent()) {
            (activity.ongoingNotificationDialog.get() as InfoDialog).dismissAllowingStateLoss()
            activity.ongoingNotificationDialog = com.google.common.base.Optional.absent()
        }
    }
}
