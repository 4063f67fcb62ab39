/*
 * Builds a privacy tech tip view with its title, body and image, stores it as the activity's
 * attachmentMenu, and shows it over the window's decor view.
 */
package com.norvanor.ui.activities

import com.norvanor.R
import com.norvanor.ui.widget.TechTipView

internal class PrivacyTechTipRunnable(private val activity: ConversationActivity) : Runnable {
    override fun run() {
        activity.attachmentMenu = TechTipView(activity,
                R.string.privacy_and_control_tech_tip_title,
                R.string.privacy_and_control_tech_tip_body,
                R.drawable.privacy_control)
        activity.attachmentMenu.show(activity.window.decorView)
    }
}
