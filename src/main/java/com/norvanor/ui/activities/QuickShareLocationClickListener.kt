/*
 * Calls shareLocation and resets input options on click, but when isAssetSharable is true it only
 * shows a toast instead; a null isAssetSharable value throws.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.R
import com.norvanor.log.Logger
import com.norvanor.util.UiUtils

internal class QuickShareLocationClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        Logger.logGesture("quickshare attach location clicked", ConversationActivity::class.java)
        if (activity.isAssetSharable.get()!!) {
            UiUtils.showToast(activity, activity.getString(R.string.outer_circle_add_to_bbm_contacts_for_feature_toast))
        } else {
            activity.shareLocation()
            activity.inputPanel.resetOptions()
        }
    }
}
