package com.norvanor.ui.activities

import com.norvanor.ui.dialogs.CloudDirectorySetupDialog

/**
 * Dismisses the setup dialog and resets feedbackDialog, but only when feedbackDialog.b() is true.
 */
internal class SetupCompleteListener(private val activity: MainActivity) : CloudDirectorySetupDialog.OnSetupCompleteListener {
    override fun onSetupComplete() {
        if (activity.feedbackDialog.b()) {
            (activity.feedbackDialog.c() as CloudDirectorySetupDialog).dismiss()
            activity.feedbackDialog = com.google.b.a.i.e()
        }
    }
}
