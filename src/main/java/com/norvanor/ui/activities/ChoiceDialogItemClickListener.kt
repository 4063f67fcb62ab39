/*
 * Maps a tapped row of the rating dialog to a saved rate-notification setting and, for rows 0 and
 * 1, a follow-up screen; every tap then closes the dialog.
 */
package com.norvanor.ui.activities

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import com.norvanor.util.AppStoreLauncher

internal class ChoiceDialogItemClickListener(
        private val activity: MainActivity,
        private val id: Long,
        private val dialog: AlertDialog
        ) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        // Rows 3, 1 and 0 save false with id 0, and only row 2 saves true with this listener's id,
        // the same call the back key makes.
        if (position == 3) {
            activity.saveRateNotificationSetting(false, 0)
        } else if (position == 2) {
            activity.saveRateNotificationSetting(true, id)
        } else if (position == 1) {
            activity.saveRateNotificationSetting(false, 0)
            activity.startActivity(Intent(activity, ReportProblemActivity::class.java))
        } else if (position == 0) {
            activity.saveRateNotificationSetting(false, 0)
            AppStoreLauncher.openStore(activity, false);
        }
        dialog.dismiss()
        // A position outside 0 to 3 saves nothing but still dismisses the dialog and clears
        // rateDialog.
        activity.rateDialog = com.google.common.base.Optional.absent()
    }
}
