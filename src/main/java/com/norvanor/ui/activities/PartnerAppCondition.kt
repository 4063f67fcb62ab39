/*
 * Waits for the partner app's trust level before finishing the send. MAYBE returns false, NO shows
 * an invalid-request dialog and returns true without sending, and any other level copies the
 * display name into params and finishes.
 */
package com.norvanor.ui.activities

import com.norvanor.R
import com.norvanor.async.Condition
import com.norvanor.d.text.PartnerAppTracker
import com.norvanor.util.PartnerAppUtils
import com.norvanor.util.TriState

internal class PartnerAppCondition(private val monitor: PartnerAppMonitor) : Condition {
    override fun test(): Boolean {
        val tracker: PartnerAppTracker? = monitor.activity.userProfileHolder
        // With no tracker held, the send finishes at once without a displayName.
        if (tracker != null) {
            val partnerApp = tracker.state
            if (partnerApp.trustLevel == TriState.MAYBE) {
                return false
            }
            if (partnerApp.trustLevel == TriState.NO) {
                PartnerAppUtils.showMessageDialog(monitor.activity,
                        monitor.activity.getString(R.string.partner_app_invalid_request_dialog_title))
                return true
            }
            monitor.params["displayName"] = partnerApp.displayName
        }
        MainActivity.finishTpaSend(monitor.activity, monitor.params)
        return true
    }
}
